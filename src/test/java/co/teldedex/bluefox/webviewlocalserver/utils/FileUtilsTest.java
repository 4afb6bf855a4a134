/*
 * Pins down how FileUtils reads and writes under Robolectric's storage. It covers BlueFox files
 * and folders, experiment files in the public Documents and Downloads folders, plain app files,
 * bundled assets and content URIs. Most readers drop line breaks, and a missing file reads as an
 * empty string rather than throwing.
 */
package co.teldedex.bluefox.webviewlocalserver.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static File publicFolder(String type) {
        return Environment.getExternalStoragePublicDirectory(type);
    }

    @Test
    public void keepsBlueFoxFilesInDocuments() {
        FileUtils.writeBlueFoxFile("run1.txt", "1,2\n3,4".getBytes(), context);
        FileUtils.bluFoxAddFolder("setups", context);
        // Line breaks are dropped on read ("1,2\n3,4" becomes "1,23,4"), and the file is named
        // without its ".txt".
        assertEquals("1,23,4", FileUtils.readBluFoxFile("run1", context));
        // Entries are joined by "][" with ".txt" stripped. After the delete the list still starts
        // with the separator, and a missing folder gives just "][".
        assertEquals("run1][setups", FileUtils.readFileList(context, "/"));

        // Success is reported as the string "True", not a boolean.
        assertEquals("True", FileUtils.deleteFile("run1.txt", context));
        assertEquals("][setups", FileUtils.readFileList(context, "/"));
        assertEquals("", FileUtils.readBluFoxFile("run1", context));
        assertEquals("][", FileUtils.readFileList(context, "/missing"));
    }

    @Test
    public void writesExperimentsToDocumentsAndReadsThemFromDownloads() throws Exception {
        FileUtils.writeExpFile("exp1.txt", "a\nb".getBytes(), context);
        assertArrayEquals("a\nb".getBytes(),
                Files.readAllBytes(new File(publicFolder(Environment.DIRECTORY_DOCUMENTS), "exp1.txt").toPath()));

        File downloads = publicFolder(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        Files.write(new File(downloads, "exp2.txt").toPath(), "c\nd".getBytes());
        // Writing and reading use different folders: writeExpFile targets public Documents,
        // readExpFile reads public Downloads, so exp2 is placed there directly.
        assertEquals("cd", FileUtils.readExpFile("exp2.txt", context));
        assertEquals("", FileUtils.readExpFile("missing.txt", context));
    }

    @Test
    public void readsAppFilesAssetsAndContent() throws Exception {
        FileUtils.writeToFile("settings", "x=1\ny=2", context);
        assertEquals("x=1y=2", FileUtils.readFromFile("settings", context));

        String page = new String(Files.readAllBytes(new File("src/main/assets/www/index.html").toPath()),
                StandardCharsets.UTF_8);
        // The bundled page is compared with its source file with newlines removed, the same rule
        // as for the other readers.
        assertEquals(page.replace("\n", ""), FileUtils.readAssetsFile("www/index.html", context));

        File file = new File(context.getFilesDir(), "content.txt");
        Files.write(file.toPath(), "p\nq".getBytes());
        // Unlike the other readers, getUriContent keeps line breaks and ends every line, the last
        // one included, with "\n".
        assertEquals("p\nq\n", FileUtils.getUriContent(Uri.fromFile(file), context));
    }
}
