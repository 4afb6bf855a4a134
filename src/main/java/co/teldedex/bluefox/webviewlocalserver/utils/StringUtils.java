/*
 * Static helpers for device packets. They decode three-byte digit-coded readings into text,
 * convert between hex strings, int arrays and byte arrays, and compute or check a trailing
 * modulo-256 sum byte. The decoders read each byte as two 4-bit nibbles, high nibble first, and
 * the checksum helpers treat bytes as unsigned 0–255. The rest are small array and string
 * utilities with no shared state.
 */
package co.teldedex.bluefox.webviewlocalserver.utils;

import java.util.Arrays;

public class StringUtils {

    /**
     * Decodes the first three bytes as six nibbles: 0–9 become digits, 10 ".", 11 "+" and 12 "-";
     * 13 gives "" in the high nibble or " " in the low one; 14 or 15 stop and return "x". For
     * {0x12, 0xA5, 0xDD} this builds "12.5 ", which strip trims to "12.5". Buffers shorter than
     * three bytes throw.
     */
    public static String parseDataFromDevice(byte[] buffer) {
        String frame = "";
        for (int i = 0; i < 3; i++) {
            // & 0xFF makes the byte unsigned before it is split, so 0xA5 gives high 10 and low 5
            // rather than a negative quotient.
            int j = (buffer[i] & 0xFF) / 16;

            String dig1 = "";
            if (j == 10) {
                dig1 = ".";
            } else if (j == 11) {
                dig1 = "+";
            } else if (j == 12) {
                dig1 = "-";
            } else if (j == 13) {
                dig1 = "";
            } else if (j == 14) {
                return "x";
            } else if (j == 15) {
                return "x";
            } else {
                dig1 = String.valueOf(j);
            }
            frame = frame + dig1;
            j = (buffer[i] & 0xFF) % 16;
            String dig2 = "";
            if (j == 10) {
                dig2 = ".";
            } else if (j == 11) {
                dig2 = "+";
            } else if (j == 12) {
                dig2 = "-";
            } else if (j == 13) {
                dig2 = " ";
            } else if (j == 14) {
                return "x";
            } else if (j == 15) {
                return "x";
            } else {
                dig2 = String.valueOf(j);
            }
            frame = frame + dig2;
        }
        // strip removes leading and trailing whitespace, so a low 13 nibble at either end vanishes
        // while one in the middle stays as a space.
        return org.apache.commons.lang3.StringUtils.strip(frame);
    }

    /**
     * Same nibble decoding as parseDataFromDevice, except that a 13 nibble gives "" in both
     * positions and three 0xFF bytes return "-". Any other 14 or 15 nibble still returns "x".
     * {0x01, 0x2A, 0x5D} gives "012.5".
     */
    public static String bcd(byte[] buffer) {
        int i = (buffer[0] & 0xFF);
        int k = (buffer[1] & 0xFF);
        int l = (buffer[2] & 0xFF);
        String deg1;
        String deg2;
        String ret = "";
        // Checked first because 0xFF splits into two 15 nibbles, which the loop would report as
        // "x".
        if (i == 0xFF && k == 0xFF && l == 0xFF) {
            return "-";
        }

        for (int j = 0; j < 3; j++) {
            i = (buffer[j] & 0xFF) / 16;

            if (i == 10) {
                deg1 = ".";
            } else if (i == 11) {
                deg1 = "+";
            } else if (i == 12) {
                deg1 = "-";
            } else if (i == 13) {
                deg1 = "";
            } else if (i == 14) {
                return "x";
            } else if (i == 15) {
                return "x";
            } else {
                deg1 = String.valueOf(i);
            }

            k = (buffer[j] & 0xFF) % 16;

            if (k == 10) {
                deg2 = ".";
            } else if (k == 11) {
                deg2 = "+";
            } else if (k == 12) {
                deg2 = "-";
            } else if (k == 13) {
                deg2 = "";
            } else if (k == 14) {
                return "x";
            } else if (k == 15) {
                return "x";
            } else {
                deg2 = String.valueOf(k);
            }

            ret = ret + deg1;
            ret = ret + deg2;

        }
        return org.apache.commons.lang3.StringUtils.strip(ret);
    }

    /**
     * Parses pairs of hex characters, so "0aFF" gives [10, 255]. An odd length throws at the final
     * substring, and a non-hex pair throws NumberFormatException.
     */
    public static int[] hexStringToIntegerArray(String s) {
        int len = s.length();
        int[] data = new int[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (Integer.valueOf(s.substring(i, i + 2), 16) & 0xff);
        }
        return data;
    }

    public static String integerArrayToHexString(int[] packet) {
        String hexString = "";
        for (int i = 0; i < packet.length; i++) {
            // %02x pads to two digits, but values above 255 or below zero print longer, so the
            // output has two characters per element only for 0–255.
            hexString += String.format("%02x", packet[i]).toUpperCase();
        }
        return hexString;
    }

    public static String byteArrayToHexString(byte[] packet) {
        String hexString = "";
        for (int i = 0; i < packet.length; i++) {
            // Masking keeps each byte to two characters: {-1, 10} gives "FF0A".
            hexString += String.format("%02x", packet[i] & 0xFF).toUpperCase();
        }

        return hexString;
    }

    /**
     * Same pairing as hexStringToIntegerArray but returns bytes, so "7F01" gives {0x7F, 0x01}; an
     * odd length throws at charAt(i + 1).
     */
    public static byte[] StringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * True when the last byte equals the unsigned sum of all earlier bytes modulo 256; {0x01,
     * 0x02, 0x03} passes since 1 + 2 = 3. An empty packet throws because the copy range ends at
     * -1.
     */
    public static boolean getChecksumForByteArray(byte[] packet) {
        int sum = 0;
        byte[] packetWithoutChecksum = Arrays.copyOfRange(packet, 0, packet.length - 1);
        for (byte b : packetWithoutChecksum) {
            sum += (0xFF & b);
        }
        return ((sum % 256) == (0xFF & packet[packet.length - 1]));
    }

    /**
     * Returns a new array one longer with the modulo-256 sum of all bytes appended. {0x80, 0x90}
     * sums to 0x110, so 0x10 is appended, and getChecksumForByteArray accepts the result.
     */
    public static byte[] checksumForArray(byte[] cmd) {
        int checksum = 0;
        for (int i = 0; i < cmd.length; i++) {
            checksum += (0xFF & cmd[i]);
        }

        byte cchecksum = (byte) (checksum % 256);

        byte[] newpacket = new byte[cmd.length + 1];
        System.arraycopy(cmd, 0, newpacket,
                0, cmd.length);
        newpacket[newpacket.length - 1] = cchecksum;

        return newpacket;
    }

    /**
     * Builds the same packet as checksumForArray.
     */
    public static byte[] intChecksumForArray(byte[] cmd) {
        int checksum = 0;
        for (int i = 0; i < cmd.length; i++) {
            checksum += (0xFF & cmd[i]);
        }

        byte cchecksum = (byte) (checksum % 256);

        byte[] newpacket = new byte[cmd.length + 1];
        System.arraycopy(cmd, 0, newpacket,
                0, cmd.length);
        newpacket[newpacket.length - 1] = cchecksum;

        return newpacket;
    }

    /**
     * Prints signed decimal values, so {1, -1} gives "[1,-1]" and an empty array gives "[]".
     */
    public static String printByteArray(byte[] buffer) {
        String ret = "[";
        for (int i = 0; i < buffer.length; i++) {
            ret += buffer[i];
            if (i < buffer.length - 1) {
                ret += ",";
            }
        }
        ret += "]";
        return ret;
    }

    /**
     * Null or different-length arrays count as unequal, and two empty arrays as equal; the loop
     * checks every index without stopping early.
     */
    public static boolean compareArrays(byte[] a1, byte[] a2) {
        boolean isEqual = false;
        if (a1 != null && a2 != null && a1.length == a2.length) {
            isEqual = true;
        } else {
            return isEqual;
        }

        for (int i = 0; i < a2.length; i++) {
            if (a2[i] != a1[i]) {
                isEqual = false;
            }
        }

        return isEqual;
    }

    public static int numberOfOccurrencesInString(String s, String match) {
        int lengthOfString = s.length();  //get initial string length
        int lengthOfStringWithoutMatch = s.replace(match, "").length();  //get string length after removing all occurrences of the search string from s
        // replace removes matches left to right without overlap, so "aaa" with "aa" counts 1. An
        // empty match divides by zero and throws ArithmeticException.
        return (lengthOfString - lengthOfStringWithoutMatch) / match.length();
    }

    /**
     * Returns a new array with a's bytes followed by b's; neither input is modified.
     */
    public static byte[] concatenateByteArrays(byte[] a, byte[] b) {
        int aLen = a.length;
        int bLen = b.length;
        byte[] c = new byte[aLen + bLen];
        System.arraycopy(a, 0, c, 0, aLen);
        System.arraycopy(b, 0, c, aLen, bLen);
        return c;
    }

    /**
     * Returns a new array one longer with add at the end; the input array is left unchanged.
     */
    public static String[] addObjectToString(String[] buffer, String add) {
        String[] ret = new String[buffer.length + 1];
        for (int i = 0; i < buffer.length; i++) {
            ret[i] = buffer[i];
        }
        ret[buffer.length] = add;

        return ret;
    }

}
