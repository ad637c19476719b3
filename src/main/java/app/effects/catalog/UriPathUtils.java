/*
 * Converts between Files, Uris and paths in both directions. getFileUri picks the Uri kind by API
 * level, and getFilePath reads a path back from a file: or content: Uri.
 */
package app.effects.catalog;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Uris for the saved files (shared with other apps and the crop screen) and the paths behind Uris.
 */
public class UriPathUtils {

    /** The FileProvider declared in the manifest with res/xml/file_paths.xml. */
    private static String authority(Context context) {
        // The package name followed by ".fileprovider". It must equal the provider's authority in
        // the manifest for getUriForFile to find the provider.
        return context.getPackageName() + ".fileprovider";
    }

    /**
     * A content Uri from the app's FileProvider (from API 24 a file: Uri may not leave the app),
     * a file: Uri before that.
     */
    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // getUriForFile throws IllegalArgumentException for a file outside the paths the
            // provider declares.
            return FileProvider.getUriForFile(context, authority(context), file);
        }
        return Uri.fromFile(file);
    }

    /**
     * The path of a file: Uri, or the data column of a content: Uri; null when a content Uri has none.
     */
    public static String getFilePath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            // try-with-resources closes the cursor on every path, including the early return. A
            // null cursor is handled by the check below.
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (index >= 0) {
                        return cursor.getString(index);
                    }
                }
            } catch (RuntimeException e) {
                // A failing query, for example a SecurityException, is printed and ends in null,
                // the same result as a missing column.
                e.printStackTrace();
            }
            return null;
        }
        return uri.getPath();
    }
}
