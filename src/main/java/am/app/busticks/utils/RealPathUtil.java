/*
 * Turns a picked media Uri into a filesystem path and reports it through
 * GetPathListener.onPathCreated. Google Photos content Uris are copied on a background thread into
 * the ImageUtils cache temp folder, and the new file's path is posted back on the UI thread. Other
 * Uris resolve synchronously on the caller's thread: a last path segment containing a dot is
 * returned as the Uri path, otherwise a MediaStore query reads the DATA column for the id in that
 * segment. An empty string reaches the listener when no row matches or the copy fails.
 */
package am.app.busticks.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;

public class RealPathUtil {

    /**
     * Simply delegates, so the listener may fire before or after this returns depending on the
     * Uri.
     */
    public static void getRealPathFromURI(Activity context, Uri fileUri, GetPathListener getPathListener) {
        getRealPathFromURI_API19(context, fileUri, getPathListener);
    }

    @SuppressLint("NewApi")
    private static void getRealPathFromURI_API19(Activity context, Uri fileUri, GetPathListener getPathListener) {
        // Google Photos content has no local path, so it is copied to a temp file first
        if ("content".equalsIgnoreCase(fileUri.getScheme())
                && fileUri.getAuthority().contains("com.google.android.apps.photos")) {
            writeToTempVideoAndGetPathUri(context, fileUri, getPathListener);
        } else {
            String filePath = "";
            List<String> paths = fileUri.getPathSegments();
            String lastPath = paths.get(paths.size() - 1);

            // A dot is taken as a file name, so the Uri's own path is passed back without any
            // query.
            if (lastPath.contains(".")) {
                getPathListener.onPathCreated(fileUri.getPath(), fileUri);
            } else {
                String wholeID;
                String[] column;
                String selection;
                Uri sourceUriPath;

                // A segment such as image:42 splits into type image and id 42; contains("image")
                // also covers images, and any type matching neither image nor video falls to the
                // audio table.
                if (lastPath.contains(":")) {
                    wholeID = lastPath.split(":")[1];
                    String type = lastPath.split(":")[0];

                    if (type.contains("images") || type.contains("image")) {
                        column = new String[]{MediaStore.Images.Media.DATA};
                        selection = MediaStore.Images.Media._ID + "=?";
                        sourceUriPath = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if (type.contains("video") || type.contains("videos")) {
                        column = new String[]{MediaStore.Video.Media.DATA};
                        selection = MediaStore.Video.Media._ID + "=?";
                        sourceUriPath = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        column = new String[]{MediaStore.Audio.Media.DATA};
                        selection = MediaStore.Audio.Media._ID + "=?";
                        sourceUriPath = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                } else {
                    // Without a colon the whole segment is the id, and the table is chosen from
                    // the full path: image anywhere picks images, anything else picks video, never
                    // audio.
                    wholeID = lastPath;

                    if (fileUri.getPath().contains("images") || fileUri.getPath().contains("image")) {
                        column = new String[]{MediaStore.Images.Media.DATA};
                        selection = MediaStore.Images.Media._ID + "=?";
                        sourceUriPath = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        column = new String[]{MediaStore.Video.Media.DATA};
                        selection = MediaStore.Video.Media._ID + "=?";
                        sourceUriPath = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    }
                }

                // Selects only the DATA column for the row whose _ID equals the id, passed as a
                // bound argument.
                Cursor cursor = context.getContentResolver().
                        query(sourceUriPath, column, selection, new String[]{wholeID}, null);

                assert cursor != null;

                int columnIndex = cursor.getColumnIndex(column[0]);

                // Only the first row is read; with no match filePath stays empty.
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(columnIndex);
                }
                // The cursor is closed before the listener is called.
                cursor.close();

                getPathListener.onPathCreated(filePath, fileUri);
            }
        }
    }

    private static void writeToTempVideoAndGetPathUri(final Activity context, final Uri uri, final GetPathListener getPathListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String filePath = "";
                InputStream inputStream = null;
                OutputStream outputStream = null;

                try {
                    String tempFileName;
                    List<String> paths = uri.getPathSegments();
                    // A second path segment equal to 1 gives a .jpg name and anything else .mp4;
                    // the random UUID keeps repeated copies from overwriting each other.
                    if (paths.size() >= 2 && paths.get(1).equals("1")) {
                        tempFileName = UUID.randomUUID() + ".jpg";
                    } else {
                        tempFileName = UUID.randomUUID() + ".mp4";
                    }

                    inputStream = context.getContentResolver().openInputStream(uri);

                    File destFile = new File(ImageUtils.getCacheTempFolder(context), tempFileName);

                    // Set before copying; a failure while copying empties it again. If opening the
                    // input fails, the path stays empty.
                    filePath = destFile.getAbsolutePath();

                    outputStream = new FileOutputStream(destFile);
                    // Copies in 4 KB chunks until read returns -1 at end of stream.
                    byte[] buffer = new byte[1024 * 4];

                    int n;
                    while ((n = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, n);
                    }
                    outputStream.flush();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    filePath = "";
                } catch (IOException e) {
                    e.printStackTrace();
                    filePath = "";
                } finally {
                    // Both streams are closed whatever happened; an error while closing is only
                    // logged and does not clear filePath.
                    try {
                        if (outputStream != null) {
                            outputStream.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // If the activity is finishing, the listener is not called at all.
                if (context != null && !context.isFinishing()) {
                    final String finalFilePath = filePath;
                    // The listener runs on the UI thread, not on the copy thread.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getPathListener.onPathCreated(finalFilePath, uri);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Receives the resolved path, possibly empty, together with the Uri that was asked for.
     */
    public interface GetPathListener {
        void onPathCreated(String path, Uri fileUri);
    }
}
