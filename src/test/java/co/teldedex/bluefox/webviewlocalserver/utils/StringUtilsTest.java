/*
 * Plain JUnit checks of StringUtils that need no Android runtime. They cover decoding three-byte
 * device readings to text, converting between hex strings and int or byte arrays, appending and
 * verifying a one-byte packet checksum, and small array and string helpers. Each case pairs fixed
 * input with the exact string or array expected.
 */
package co.teldedex.bluefox.webviewlocalserver.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilsTest {

    /**
     * Narrows ints to bytes, so values above 0x7F that are written as unsigned hex become the
     * negative bytes Java stores.
     */
    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    @Test
    public void decodesBcdReadings() {
        assertEquals("12.5", StringUtils.parseDataFromDevice(bytes(0xD1, 0x2A, 0x5D)));
        assertEquals("-0.75", StringUtils.parseDataFromDevice(bytes(0xC0, 0xA7, 0x5D)));
        assertEquals("+987", StringUtils.parseDataFromDevice(bytes(0xDB, 0x98, 0x7D)));
        // A malformed reading comes back as "x", not as a number or an exception.
        assertEquals("x", StringUtils.parseDataFromDevice(bytes(0x12, 0xE4, 0x56)));
        assertEquals("x", StringUtils.parseDataFromDevice(bytes(0x12, 0x3F, 0x56)));

        assertEquals("12.5", StringUtils.bcd(bytes(0xD1, 0x2A, 0x5D)));
        assertEquals("-0.75", StringUtils.bcd(bytes(0xC0, 0xA7, 0x5D)));
        // bcd turns an all-0xFF reading into "-", while other bad input still gives "x".
        assertEquals("-", StringUtils.bcd(bytes(0xFF, 0xFF, 0xFF)));
        assertEquals("x", StringUtils.bcd(bytes(0xF1, 0x23, 0x45)));
        assertEquals("x", StringUtils.bcd(bytes(0x12, 0x3E, 0x45)));
    }

    @Test
    public void buildsAndChecksPackets() {
        // Parsing accepts either case of hex digit; formatting always writes upper case.
        assertArrayEquals(new int[] {0x55, 0x0A, 0xFF}, StringUtils.hexStringToIntegerArray("550aFF"));
        assertEquals("550AFF", StringUtils.integerArrayToHexString(new int[] {0x55, 0x0A, 0xFF}));
        assertArrayEquals(bytes(0x55, 0x0A, 0xFF), StringUtils.StringToByteArray("550aFF"));
        assertEquals("550AFF", StringUtils.byteArrayToHexString(bytes(0x55, 0x0A, 0xFF)));

        byte[] packet = StringUtils.checksumForArray(bytes(0x55, 0xF0, 0x20));
        // The checksum is appended as one extra byte; 0x65 is the low byte of 0x55 + 0xF0 + 0x20 =
        // 0x165.
        assertArrayEquals(bytes(0x55, 0xF0, 0x20, 0x65), packet);
        assertArrayEquals(packet, StringUtils.intChecksumForArray(bytes(0x55, 0xF0, 0x20)));
        assertTrue(StringUtils.getChecksumForByteArray(packet));
        // Changing only the last byte must make the check fail.
        assertFalse(StringUtils.getChecksumForByteArray(bytes(0x55, 0xF0, 0x20, 0x66)));

        assertTrue(StringUtils.compareArrays(bytes(1, 2), bytes(1, 2)));
        assertFalse(StringUtils.compareArrays(bytes(1, 2), bytes(2, 2)));
        assertFalse(StringUtils.compareArrays(bytes(1, 2), bytes(1, 2, 3)));
        // A null array compares unequal rather than throwing.
        assertFalse(StringUtils.compareArrays(null, bytes(1)));

        assertArrayEquals(bytes(1, 2, 3), StringUtils.concatenateByteArrays(bytes(1), bytes(2, 3)));
        // Bytes print signed, so 0xFF shows as -1, and an empty array prints as "[]".
        assertEquals("[1,-1]", StringUtils.printByteArray(bytes(1, 0xFF)));
        assertEquals("[]", StringUtils.printByteArray(bytes()));
        assertArrayEquals(new String[] {"a", "b"}, StringUtils.addObjectToString(new String[] {"a"}, "b"));
        assertEquals(3, StringUtils.numberOfOccurrencesInString("a,b,c,d", ","));
        // A separator longer than one character is counted whole, giving two "][" here.
        assertEquals(2, StringUtils.numberOfOccurrencesInString("][a][", "]["));
    }
}
