/*
 * Builds gallery albums from the MediaStore image and video tables. Each row is kept only if its
 * file exists with a non-zero length, and is wrapped as a FileItemMedia. Items are grouped into
 * AlbumModels by bucket id through a map shared by both loaders. Selection state lives in the
 * static MediaPickerActivity.selectedFiles list, which addSelected and removeSelected edit and the
 * loaders read to mark items. loadAlbums chooses loaders by mediaType, puts a combined album
 * first, then sorts every album's files.
 */
package app.gallery.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.garlabex.mygallery.bean.FileItemMedia;
import com.garlabex.mygallery.ui.activity.MediaPickerActivity;

import app.gallery.picker.res.StringRes;
import app.gallery.model.AlbumModel;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MediaUtils {
    /**
     * Appends without a duplicate check, so adding the same item twice stores two entries. A null
     * context, item or list makes this a no-op.
     */
    public static void addSelected(Context context,FileItemMedia fileItemMedia){
        if (context==null){
            return;
        }
        if (fileItemMedia==null){
            return;
        }

        if (MediaPickerActivity.selectedFiles==null){
            return;
        }
        MediaPickerActivity.selectedFiles.add(fileItemMedia);
    }

    /**
     * Matches by getPath equality. Every stored entry must have a non-null path, or
     * the comparison throws.
     */
    public static void removeSelected(Context context, FileItemMedia fileItemMedia){
        if (context==null){
            return;
        }
        if (fileItemMedia==null){
            return;
        }

        if (MediaPickerActivity.selectedFiles==null){
            return;
        }


        if (MediaPickerActivity.selectedFiles.size()==0){
            return;
        }
        // Only the first matching entry is removed. The break stops the scan before removal shifts
        // later indexes.
        for (int i=0;i<MediaPickerActivity.selectedFiles.size();i++){
            FileItemMedia selectedItem = MediaPickerActivity.selectedFiles.get(i);
            if (selectedItem.getPath().equals(fileItemMedia.getPath())){
                MediaPickerActivity.selectedFiles.remove(i);
                break;
            }
        }
    }

    /**
     * Looks up one image by its exact DATA path. Returns null when context is null, the path is
     * empty, no row matches, the file is missing or empty, or any exception occurs. path itself
     * must be non-null, since isEmpty is called before the try.
     */
    public static FileItemMedia queryImageByPath(Context context,String path){
        if (context==null){
            return null;
        }
        if (path.isEmpty()){
            return null;
        }

        FileItemMedia fileItemMedia = null;

        Uri collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] imageProjection = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.TITLE,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME
        };


        Cursor cursor = null;
        try {

            // Only the first row of the newest-taken-first ordering is used, even if several rows
            // share the path.
            cursor = context.getContentResolver().query(collection, imageProjection, MediaStore.Images.Media.DATA+"=?",new String[] {path},  MediaStore.Images.Media.DATE_TAKEN + " DESC");

            if (cursor != null && cursor.moveToNext()) {
                long imageId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                Uri contentUri = ContentUris.withAppendedId(collection, imageId);
                String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.TITLE));
                long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                long bucketId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                String bucketDisplayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                // A missing or empty bucket name becomes "Unknown".
                if (TextUtils.isEmpty(bucketDisplayName)){
                    bucketDisplayName = "Unknown";
                }


                if (!TextUtils.isEmpty(path)) {

                    File file = new File(path);
                    if (file.exists()) {
                        if (TextUtils.isEmpty(name)) {
                            name = "Unknown";
                        }
                        String sizeTxt = formatSize(file.length());

                        if (file.length() > 0) {
                            // Duration -1 marks an image. Selection is always false here, unlike
                            // loadImages, which checks selectedFiles.
                            fileItemMedia = new FileItemMedia(name, path, -1, sizeTxt, dateAdded, MediaPickerActivity.MEDIA_TYPE_IMAGE, bucketId, bucketDisplayName,contentUri.toString(), false);
                        }
                    }
                }
            }
        }catch (Exception e){
            // Any failure is printed, and the method returns whatever fileItemMedia holds, which
            // is null unless construction already finished.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return fileItemMedia;
    }



    /**
     * Appends every kept video to the caller's albums, albumHashMap and allFileMedia. It requires
     * a non-null context, and a non-null selectedFiles because size() is called on it without a
     * guard.
     */
    public static void loadVideos(Context context,List<AlbumModel> albums, HashMap<Long, AlbumModel> albumHashMap, List<FileItemMedia> allFileMedia){
        Uri collection;

        String[] videoProjection = new String[]{
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.BUCKET_ID
        };

            collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        Cursor cursor = null;
        try {


            cursor = context.getContentResolver().query(collection, videoProjection, null, null,  MediaStore.Video.Media.DATE_TAKEN + " DESC");

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // The FileColumns constants name the same _id and _data columns that the video
                    // projection requests.
                    long videoId = cursor.getLong(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
                    Uri contentUri = ContentUris.withAppendedId(collection, videoId);

                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                    long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                    long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED));
                    long bucketId = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));

                    // A reported duration under 1000 ms is re-read from the file. If setDataSource
                    // fails, or metadata is missing (parseLong of null throws
                    // NumberFormatException), the MediaStore value stays.
                    if (duration < 1000) {
                        //duration under one second: read it from the file itself

                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        try {
                            retriever.setDataSource(path);
                            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            duration = Long.parseLong(time);
                        }catch (RuntimeException e){
                            e.printStackTrace();
                        } finally {
                            // The retriever is released in every case, including after a failed
                            // read.
                            retriever.release();
                        }
                    }

                    if (!TextUtils.isEmpty(path)) {
                        File file = new File(path);
                        if (file.exists()) {
                            // The album name is the last folder of the parent path. For example,
                            // "/sdcard/DCIM/Camera/clip.mp4" has parent "/sdcard/DCIM/Camera", and
                            // lastIndexOf+1 points past the final slash, leaving "Camera".
                            String bucketDisplayName = file.getParent();
                            int lastIndexOf = bucketDisplayName.lastIndexOf("/") + 1;
                            try {
                                bucketDisplayName = bucketDisplayName.substring(lastIndexOf);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            String name = stripExtension(file.getName());
                            if (TextUtils.isEmpty(name)) {
                                name = "Video Unknown";
                            }
                            String sizeTxt = formatSize(file.length());

                            // Videos are kept only with a positive duration and a non-empty file.
                            // Zero-duration clips are dropped even if they exist on disk.
                            if (duration > 0 && file.length() > 0) {
                                boolean isSelected = false;

                                // A video counts as selected when a stored item's path
                                // equals this file's full path.
                                if (MediaPickerActivity.selectedFiles.size()>0){
                                    for (int i=0;i<MediaPickerActivity.selectedFiles.size();i++){
                                        FileItemMedia fileItemMedia = MediaPickerActivity.selectedFiles.get(i);
                                        if (fileItemMedia.getPath().equals(path)){
                                            isSelected = true;
                                            break;
                                        }
                                    }
                                }

                                FileItemMedia fileItemMedia = new FileItemMedia(name, path, duration, sizeTxt, dateAdded, MediaPickerActivity.MEDIA_TYPE_VIDEO, bucketId, bucketDisplayName,contentUri.toString(), isSelected);

                                // The first item seen from a bucket creates its album and appends
                                // it to albums in first-seen order. loadImages uses the same map,
                                // so a bucket holding both videos and images becomes one album.
                                AlbumModel albumModel = albumHashMap.get(bucketId);
                                if (albumModel == null) {
                                    albumModel = new AlbumModel(bucketId, bucketDisplayName, new ArrayList<FileItemMedia>(), false);
                                    albumHashMap.put(bucketId, albumModel);

                                    albums.add(albumModel);
                                }
                                albumModel.getFiles().add(fileItemMedia);

                                // Each kept item goes into its bucket album and into allFileMedia,
                                // which later becomes the combined album's list.
                                allFileMedia.add(fileItemMedia);
                            }
                        }
                    }

                }
            }
        } catch (Exception e) {
            // An exception ends the whole scan. Items added before it stay in the caller's
            // collections.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }


    /**
     * Never returns null. A null context gives an empty list without even the combined album.
     */
    public static List<AlbumModel> loadAlbums(Context context) {

        List<AlbumModel> albums = new ArrayList<>();
        if (context == null) {
            return albums;
        }
        HashMap<Long, AlbumModel> albumHashMap = new HashMap<>();
        List<FileItemMedia> allFileMedia = new ArrayList<>();


        // 0: videos and images, 1: images only, 2: videos only
        if (MediaPickerActivity.mediaType==MediaPickerActivity.MEDIA_TYPE_ALL) {
            // Videos load before images, so video buckets come first in albums. Within a shared
            // bucket, videos precede images until the sort below.
            loadVideos(context,albums, albumHashMap,allFileMedia);
            loadImages(context,albums, albumHashMap,allFileMedia);
        }else if (MediaPickerActivity.mediaType==MediaPickerActivity.MEDIA_TYPE_IMAGE) {
            loadImages(context,albums, albumHashMap,allFileMedia);
        }else if (MediaPickerActivity.mediaType==MediaPickerActivity.MEDIA_TYPE_VIDEO) {
            loadVideos(context,albums, albumHashMap,allFileMedia);
        }
        else{
            // Any unrecognised mediaType loads both kinds, the same as MEDIA_TYPE_ALL.
            loadVideos(context,albums, albumHashMap,allFileMedia);
            loadImages(context,albums, albumHashMap,allFileMedia);
        }

        // Id -1 and the true flag mark the combined album. Its list holds the same FileItemMedia
        // objects already placed in the bucket albums.
        AlbumModel allAlbum = new AlbumModel(-1, context.getString(StringRes.all), allFileMedia, true);
        // Inserting at 0 places the combined album first, ahead of every bucket album.
        albums.add(0, allAlbum);


        for (int i = 0; i < albums.size(); i++) {
            AlbumModel albumModel = albums.get(i);
            List<FileItemMedia> files = albumModel.getFiles();
            // Collections.sort uses FileItemMedia's own compareTo. setFiles then stores back the
            // same list instance.
            Collections.sort(files);
            albumModel.setFiles(files);
        }


        return albums;
    }

    /**
     * Same flow as loadVideos but for images: there is no duration check, only a non-zero length
     * is required, names default to "Unknown", and duration is stored as -1.
     */
    public static void loadImages(Context context,List<AlbumModel> albums, HashMap<Long, AlbumModel> albumHashMap,List<FileItemMedia> allFileMedia){

        Uri collection;

        String[] imageProjection = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.BUCKET_ID
        };

            collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;


        Cursor cursor = null;
        try {
            // Rows arrive newest taken first, and that order lasts until loadAlbums sorts each
            // album.
            cursor = context.getContentResolver().query(collection, imageProjection, null, null,  MediaStore.Images.Media.DATE_TAKEN + " DESC");

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    long imageId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    Uri contentUri = ContentUris.withAppendedId(collection, imageId);
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                    long bucketId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));

                    if (!TextUtils.isEmpty(path)) {
                        File file = new File(path);
                        if (file.exists()) {
                            // The album name is derived the same way as for videos: the text after
                            // the last slash of the parent path.
                            String bucketDisplayName = file.getParent();
                            int lastIndexOf = bucketDisplayName.lastIndexOf("/") + 1;
                            try {
                                bucketDisplayName = bucketDisplayName.substring(lastIndexOf);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            String name = stripExtension(file.getName());
                            if (TextUtils.isEmpty(name)) {
                                name = "Unknown";
                            }
                            String sizeTxt = formatSize(file.length());


                            if (file.length() > 0) {

                                boolean isSelected = false;

                                // Selection is matched by comparing the stored path with
                                // this file's full path.
                                if (MediaPickerActivity.selectedFiles.size()>0){
                                    for (int i=0;i<MediaPickerActivity.selectedFiles.size();i++){
                                        FileItemMedia fileItemMedia = MediaPickerActivity.selectedFiles.get(i);
                                        if (fileItemMedia.getPath().equals(path)){
                                            isSelected = true;
                                            break;
                                        }
                                    }
                                }
                                FileItemMedia fileItemMedia = new FileItemMedia(name, path, -1, sizeTxt, dateAdded, MediaPickerActivity.MEDIA_TYPE_IMAGE, bucketId, bucketDisplayName,contentUri.toString(), isSelected);

                                AlbumModel albumModel = albumHashMap.get(bucketId);
                                if (albumModel == null) {
                                    albumModel = new AlbumModel(bucketId, bucketDisplayName, new ArrayList<FileItemMedia>(), false);
                                    albumHashMap.put(bucketId, albumModel);

                                    albums.add(albumModel);
                                }


                                albumModel.getFiles().add(fileItemMedia);

                                allFileMedia.add(fileItemMedia);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // As with videos, an exception stops the scan but keeps everything appended before it.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /**
     * Example: "photo.jpg" gives "photo", and ".nomedia" gives "", which callers replace with a
     * default name. With no dot, lastIndexOf is -1, substring throws, and the name comes back
     * unchanged.
     */
    public static String stripExtension(final String s) {
        int lastIndexOf = s.lastIndexOf(".");
        try {
            return s.substring(0, lastIndexOf);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Formats a byte count using integer division by 1024 before switching to float math.
     * Examples: 1,536 bytes gives 1, so "1 KB"; 5,242,880 gives 5120 then 5.0, so "5 MB";
     * 3,221,225,472 gives "3 GB". Anything up to 1024 bytes shows "0 KB".
     */
    public static String formatSize(long bytes) {
        float size = 0.0f;
        DecimalFormat decimalFormat = new DecimalFormat("###.#");
        String unit = " KB";
        if (bytes > 1024) {
            size = (float) (bytes / 1024);
            if (size > 1024.0f) {
                size /= 1024.0f;
                if (size > 1024.0f) {
                    size /= 1024.0f;
                    unit = " GB";
                } else {
                    unit = " MB";
                }
            }
        }
        StringBuilder stringBuilder = new StringBuilder();
        // The "###.#" pattern prints at most one decimal and none when it is zero, using the
        // default locale's decimal separator.
        stringBuilder.append(decimalFormat.format(size));
        stringBuilder.append(unit);
        return stringBuilder.toString();
    }

}
