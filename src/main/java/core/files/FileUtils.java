/*
 * Builds and tracks temporary files under the app cache directory, copies raw resources to files
 * and reads whole files into memory. createTempFile only computes a random path, creates its
 * parent folders and records the path in a static list. deleteTempFiles later removes the recorded
 * files in the order they were created. readFileBytes reports I/O failures as AppException, while
 * copyRawResource reports them by returning false.
 */
package core.files;

import core.AppException;
import core.AppGlobals;
import core.util.CacheDir;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class FileUtils {
    /**
     * Created on the first createTempFile call; null means no temp file has been requested yet.
     */
    private static List<File> tempFiles;

    public static File createTempFile(String prefixPath, String fileName, String fileExtension) {
        StringBuilder result = new StringBuilder(CacheDir.getCacheDir().toString());
        result.append("/");
        if (prefixPath != null && prefixPath.length() > 0) {
            result.append(StringUtils.trimAffixes(prefixPath, "/"));
            result.append("/");
        }
        fileName = fileName != null && fileName.length() > 0 ? fileName : "core";
        fileExtension = fileExtension != null && fileExtension.length() > 0 ? fileExtension : "tmp";
        // Builds a format pattern. For example, cache dir "/c", prefix "/sharing/", name
        // "screenshot" and extension "jpg" give "/c/sharing/screenshot-%d.jpg", and the random
        // number fills %d below.
        result.append(fileName).append("-%d.").append(fileExtension);
        int value = new Random().nextInt();
        // A negative draw is negated, so -42 becomes 42 and the name becomes screenshot-42.jpg.
        if (value < 0) {
            value = value * -1;
        }
        result = new StringBuilder(String.format(Locale.getDefault(), result.toString(), value));
        File file = new File(result.toString());
        file.getParentFile().mkdirs();
        // No file is created here; deleteOnExit only removes the file if it exists when the VM
        // exits.
        file.deleteOnExit();
        if (tempFiles == null) {
            tempFiles = new ArrayList<>();
        }
        tempFiles.add(file);
        return file;
    }

    public static void deleteTempFiles() {
        if (tempFiles == null) {
            return;
        }
        // Files are taken from the head of the list. An exception stops the loop and leaves the
        // remaining files listed, while a false return from delete is simply ignored.
        while (tempFiles.size() > 0) {
            try {
                File file = tempFiles.remove(0);
                file.delete();
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }

    public static boolean copyRawResource(int rawId, File targetFile) {
        // An existing target is deleted first, so the copy always starts from an empty file.
        if (targetFile.exists()) {
            targetFile.delete();
        } else {
            targetFile.getParentFile().mkdirs();
        }
        InputStream input = AppGlobals.appContext.getResources().openRawResource(rawId);
        try {
            FileOutputStream output = new FileOutputStream(targetFile);
            byte[] buf = new byte[1024];
            int len;
            try {
                while ((len = input.read(buf)) > 0) {
                    output.write(buf, 0, len);
                }
            } finally {
                input.close();
                output.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                input.close();
            } catch (IOException ignored) {}
            return false;
        }
        return true;
    }

    public static byte[] readFileBytes(File file) {
        byte[] bytes;
        try {
            RandomAccessFile f = new RandomAccessFile(file, "r");
            try {
                // Get and check length
                long longlength = f.length();
                // The narrowing cast is checked by comparing back: a 3 GB length casts to a
                // different int and is rejected.
                int length = (int) longlength;
                if (length != longlength) {
                    throw new IOException("File size >= 2 GB");
                }
                // Read file and return data
                bytes = new byte[length];
                f.readFully(bytes);
            } finally {
                f.close();
            }
            return bytes;
        } catch (Exception e) {
            throw new AppException(e.getMessage(), e.getStackTrace());
        }
    }

    public static File createDefaultTempFile() {
        return createTempFile(null, null, null);
    }
}
