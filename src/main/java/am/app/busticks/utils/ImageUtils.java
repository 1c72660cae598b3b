/*
 * Classifies media by file suffix and manages a temp subfolder in the app cache directory,
 * creating it on demand and deleting it off the calling thread.
 */
package am.app.busticks.utils;

import android.content.Context;

import java.io.File;

public class ImageUtils {

    private static String TEMP = "temp/";

    /**
     * Suffix match is case-sensitive, so capitalised JPG or PNG names are not images here and
     * getFileType reports them as video.
     */
    public static boolean isFileImage(String fileUrl) {
        return fileUrl.endsWith("jpeg") || fileUrl.endsWith("jpg") || fileUrl.endsWith("png");
    }

    public static String getFileType(String fileUrl) {
        return isFileImage(fileUrl) ? "photo" : "video";
    }

    public static File getCacheTempFolder(Context context) {
        File cacheDir = context.getCacheDir();

        File appDir = new File(context.getCacheDir(), TEMP);

        if (!appDir.exists()) {
            if (!appDir.mkdirs()) {
                // If the subfolder cannot be created, the cache root itself is returned instead.
                appDir = cacheDir;
            }
        }

        return appDir;
    }

    /**
     * Returns at once; a new thread removes the temp folder along with its contents.
     */
    public static void deleteCacheTempFolder(Context context) {
        final String cacheTempFolder = context.getCacheDir() + "/" + TEMP;
        new Thread(new Runnable() {
            @Override
            public void run() {
                File appDir = new File(cacheTempFolder);
                try {
                    deleteRecursive(appDir);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    public static void deleteRecursive(File fileOrDirectory) {
        // Children go first because File.delete fails on a non-empty directory; delete results are
        // ignored.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        fileOrDirectory.delete();
    }
}
