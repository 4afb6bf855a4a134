/*
 * Static helpers that read and write files for the app. Most of them work under Documents/bluefox
 * on public external storage; others use app-private files, APK assets and content URIs. The
 * readers join the lines they get from readLine, so line breaks are dropped, except in
 * getUriContent. When a file is missing or unreadable they log the error and return an empty
 * string. The writers overwrite any existing file and log IOExceptions instead of throwing, so
 * callers get no sign that a write failed.
 */
package co.teldedex.bluefox.webviewlocalserver.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    /**
     * Resolves file inside Documents/bluefox and returns the text "True" or "False" rather than a
     * boolean. A file that does not exist gives "False", and so does any exception.
     */
    public static String deleteFile(String file, Context context) {
        try {
            File dir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOCUMENTS), "bluefox/");
            File f = new File(dir, file);
            Log.d("ssss", "name:" + f.getPath());
            f.setReadable(true);
            return f.delete() ? "True" : "False";

        } catch (Exception e) {
            return "False";
        }
    }

    // Lists ".txt" files (without extension) and other files as "txtList][otherList"
    public static String readFileList(Context context, String folder) {
        String fileList = "";
        String dsFileList = "";
        // folder is appended to "bluefox" with no separator, so callers pass it with a leading
        // slash: "/exp" lists Documents/bluefox/exp and "" lists Documents/bluefox itself.
        File dir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOCUMENTS), "bluefox" + folder);
        File[] list = dir.listFiles();
        // listFiles returns null when the directory is missing or unreadable, which here gives
        // "][".
        int length = (list != null) ? list.length : 0;
        for (int i = 0; i < length; i++) {
            String name = list[i].getName();
            if (name.endsWith(".txt")) {
                // Every name gets a leading comma, and the first comma is cut off afterwards;
                // a.txt, b.txt and c.csv give "a,b][c".
                fileList = fileList + "," + name.substring(0, name.length() - 4);
            } else {
                dsFileList = dsFileList + "," + name;
            }
        }
        if (fileList.length() > 0) fileList = fileList.substring(1);
        if (dsFileList.length() > 0) dsFileList = dsFileList.substring(1);
        return fileList + "][" + dsFileList;
    }

    public static void bluFoxAddFolder(String folder, Context context) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOCUMENTS), "bluefox/" + folder);
        dir.mkdirs();
    }

    public static void writeBlueFoxFile(String name, byte[] aBuffer, Context context) {
        try {
            File dir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOCUMENTS), "bluefox/");
            dir.mkdirs();
            File myFile = new File(dir, name);
            myFile.setReadable(true);
            // FileOutputStream truncates an existing file, so the buffer replaces the previous
            // contents.
            FileOutputStream fOut = new FileOutputStream(myFile);
            fOut.write(aBuffer);
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            Log.d("ssss", "Error writing " + e);
        }
    }

    public static String readBluFoxFile(String name, Context context) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOCUMENTS), "bluefox/");
        // The ".txt" extension is added here, matching the extension-less names that readFileList
        // reports for text files.
        File f = new File(dir, name + ".txt");

        StringBuilder text = new StringBuilder();

        try {
            BufferedReader br = new BufferedReader(new FileReader(f));
            String line;

            while ((line = br.readLine()) != null) {
                // readLine strips line terminators, so a file holding "a\nb" comes back as "ab".
                text.append(line);
            }
            br.close();
        } catch (FileNotFoundException e) {
            Log.d("ssss", "exception" + e);
        } catch (IOException e) {
            Log.d("ssss", "exception" + e);
        }
        return text.toString();
    }

    public static void writeExpFile(String name, byte[] aBuffer, Context context) {
        try {
            // Unlike writeBlueFoxFile, this writes directly into the Documents root, not the
            // bluefox subfolder.
            File myDir = Environment
                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
            myDir.mkdirs();
            File myFile = new File(myDir, name);
            myFile.setReadable(true);

            FileOutputStream fOut = new FileOutputStream(myFile);
            fOut.write(aBuffer);
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            Log.d("ssss", "Error writing " + e);
        }
    }

    // Creates the Downloads/BlueFox directory, then writes data to an app-private file
    public static void writeToFile(String name, String data, Context context) {
        String root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/BlueFox";
        File myDir = new File(root);
        myDir.mkdirs();

        if (!myDir.exists()) {
            Log.d("ssss", "Directory does not exist, create it");
        }


        Log.d("ssss", "Directory created");
        try {
            // MODE_PRIVATE replaces any existing file of that name in the app's internal files
            // directory; readFromFile reads it back.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(name, Context.MODE_PRIVATE));
            outputStreamWriter.write(data);
            outputStreamWriter.close();
            Log.d("ssss", "File write OK");
        } catch (IOException e) {
            Log.d("ssss", "File write failed: " + e.toString());
        }
    }

    public static String readExpFile(String name, Context context) {
        String ret = "";
        // Reads from the root of the public Downloads directory; a missing file is logged and
        // gives "".
        File myRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File myFile = new File(myRoot, name);
        try {
            InputStream inputStream = new FileInputStream(myFile);

            if (inputStream != null) {
                // Uses the platform default charset, while readAssetsFile decodes UTF-8.
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                ret = stringBuilder.toString();
            }
        } catch (FileNotFoundException e) {
            Log.e("FileUtils", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("FileUtils", "Can not read file: " + e.toString());
        }

        return ret;
    }

    public static String readFromFile(String name, Context context) {
        String ret = "";
        try {
            // openFileInput looks in the same app-private directory that writeToFile writes to, so
            // the two make a round trip, minus the line breaks.
            InputStream inputStream = context.openFileInput(name);

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                ret = stringBuilder.toString();
            }
        } catch (FileNotFoundException e) {
            Log.e("FileUtils", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("FileUtils", "Can not read file: " + e.toString());
        }

        return ret;
    }

    public static String readAssetsFile(String name, Context context) {
        InputStreamReader inputStreamReader;
        String receiveString;
        Log.d("ssss", "in readAssetsFile: " + name);
        try {
            // name is a path relative to the APK's assets root, and the bytes are decoded as UTF-8
            // whatever the device default is.
            inputStreamReader = new InputStreamReader(context.getAssets().open(name), StandardCharsets.UTF_8);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder();

            while ((receiveString = bufferedReader.readLine()) != null) {
                stringBuilder.append(receiveString);
            }

            inputStreamReader.close();
            return stringBuilder.toString();
        } catch (FileNotFoundException e) {
            Log.d("ssss", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.d("ssss", "Can not read file: " + e.toString());
        }
        return "";
    }

    // Get the text content of a content URI
    public static String getUriContent(Uri inUri, Context ctx) {
        String content = "";
        try {
            // When openInputStream returns null the method returns ""; an IOException is printed
            // and also gives "", since content is set only after the whole stream is read.
            InputStream stream = ctx.getContentResolver().openInputStream(inUri);
            if (stream != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                StringBuilder builder = new StringBuilder();
                String inputString;
                while ((inputString = reader.readLine()) != null) {
                    builder.append(inputString);
                    // Unlike the other readers, this keeps a newline after every line, including
                    // the last, so "a\nb" comes back as "a\nb\n".
                    builder.append("\n");
                }
                reader.close();
                content = builder.toString();
                stream.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return content;
    }
}
