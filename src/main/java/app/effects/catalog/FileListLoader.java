/*
 * Turns an asset folder Uri into the frame list of a FileListRequest. The assets scheme is
 * stripped to get a path AssetManager can list. The names are sorted, and each is appended to the
 * Uri as given, so stored paths keep the caller's form.
 */
package app.effects.catalog;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;

import gpu.filter.shape.model.FileListRequest;
import gpu.pipeline.util.PathSource;

/**
 * Lists a sticker's frame images from an asset folder ("file:///android_asset/name/").
 */
public final class FileListLoader {
    private FileListLoader() {
    }

    /** Fills framePaths with the folder's files in name order, and frameCount. */
    public static void loadSortedFiles(Context context, FileListRequest request, String folderUri) {
        // Cleared first so a repeated call replaces the list rather than appending to it. On a
        // listing error the list stays empty and frameCount ends at 0.
        request.framePaths.clear();
        String folder = PathSource.ASSETS.matches(folderUri) ? PathSource.ASSETS.strip(folderUri) : folderUri;
        String prefix = folderUri.endsWith("/") ? folderUri : folderUri + "/";
        try {
            // The trailing slash is dropped from the folder path before listing.
            String[] names = context.getAssets().list(folder.endsWith("/") ? folder.substring(0, folder.length() - 1) : folder);
            if (names != null) {
                // Names sort as strings, so "10.png" comes before "2.png".
                Arrays.sort(names);
                for (String name : names) {
                    request.framePaths.add(prefix + name);
                }
            }
        } catch (IOException e) {
            Log.e("FileListLoader", "cannot list " + folderUri, e);
        }
        request.frameCount = request.framePaths.size();
    }
}
