/*
 * Static helpers for the app's media library and sharing. They build the fixed effect and glitch
 * option lists, read the app's Video and Photo folders under AppConfig.basePath into sorted
 * VideoItem and PhotoItem lists, read video metadata, and format sizes and names. They also send
 * share intents and media-scanner requests. Each video reader opens its own MediaMetadataRetriever
 * and releases it before returning, while the photo reader walks folders recursively through
 * collectPhotos. Sharing and scanning catch and log their own failures; the only user-visible
 * error is the toast shareToInstagram shows when its target app is missing.
 */
package app.effects.catalog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.Toast;

import com.garlabex.videoeffects.bean.PhotoItem;
import com.garlabex.videoeffects.bean.VideoItem;
import com.garlabex.videomaker.effects.R;

import app.core.config.AppConfig;
import app.core.model.ItemOption;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Description: The type Media utils.
 */

public class MediaUtils {

    // Accepts only letters, digits, '_', '-' and spaces
    public static InputFilter nameFilter = (source, start, end, dest, dstart, dend) -> {
        // Returning "" drops the whole inserted range when any one character fails the test, so
        // pasting "ab!c" inserts nothing. Returning null keeps the input as typed.
        for (int i = start; i < end; i++) {
            if (!Character.isLetterOrDigit(source.charAt(i)) &&
                    !Character.toString(source.charAt(i)).equals("_") &&
                    !Character.toString(source.charAt(i)).equals("-") &&
                    !Character.toString(source.charAt(i)).equals(" ")) {
                return "";
            }
        }
        return null;
    };
    /**
     * Gets video duration.
     *
     * @param path the path
     * @return the video duration
     * @throws IOException the io exception
     */
    public static int getVideoDuration(String path) throws IOException {
        // The result is in milliseconds. If the file has no duration key, Integer.valueOf throws,
        // and the catch turns that into -1, the same as for an unreadable path.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(path);
            String duration =
                    mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return Integer.valueOf(duration);
        } catch (Exception e) {
            e.printStackTrace();
            mmr.release();
            return -1;
        } finally {
            mmr.release();
        }
    }

    /**
     * Builds a new list on each call: "None" first, then E1 to E58 in order, 59 entries in all,
     * none selected. A null context gives an empty list instead.
     */
    public static List<ItemOption> getEffectItems(Context context){

        final List<ItemOption> items = new ArrayList<>();
        if(context == null){
            return items;
        }

        items.add(new ItemOption(R.drawable.e_none_2, "None",false));
        items.add(new ItemOption(R.drawable.e1,"E1",false));
        items.add(new ItemOption(R.drawable.e2,"E2",false));
        items.add(new ItemOption(R.drawable.e3,"E3",false));
        items.add(new ItemOption(R.drawable.e4,"E4",false));
        items.add(new ItemOption(R.drawable.e5,"E5",false));
        items.add(new ItemOption(R.drawable.e6,"E6",false));
        items.add(new ItemOption(R.drawable.e7,"E7",false));
        items.add(new ItemOption(R.drawable.e8,"E8",false));
        items.add(new ItemOption(R.drawable.e9,"E9",false));
        items.add(new ItemOption(R.drawable.e10,"E10",false));
        items.add(new ItemOption(R.drawable.e11,"E11",false));
        items.add(new ItemOption(R.drawable.e12,"E12",false));
        items.add(new ItemOption(R.drawable.e13,"E13",false));
        items.add(new ItemOption(R.drawable.e14,"E14",false));
        items.add(new ItemOption(R.drawable.e15,"E15",false));
        items.add(new ItemOption(R.drawable.e16,"E16",false));
        items.add(new ItemOption(R.drawable.e17,"E17",false));
        items.add(new ItemOption(R.drawable.e18,"E18",false));
        items.add(new ItemOption(R.drawable.e19,"E19",false));
        items.add(new ItemOption(R.drawable.e20,"E20",false));
        items.add(new ItemOption(R.drawable.e21,"E21",false));
        items.add(new ItemOption(R.drawable.e22,"E22",false));
        items.add(new ItemOption(R.drawable.e23,"E23",false));
        items.add(new ItemOption(R.drawable.e24,"E24",false));
        items.add(new ItemOption(R.drawable.e25,"E25",false));
        items.add(new ItemOption(R.drawable.e26,"E26",false));
        items.add(new ItemOption(R.drawable.e27,"E27",false));
        items.add(new ItemOption(R.drawable.e28,"E28",false));
        items.add(new ItemOption(R.drawable.e29,"E29",false));
        items.add(new ItemOption(R.drawable.e30,"E30",false));
        items.add(new ItemOption(R.drawable.e31,"E31",false));
        items.add(new ItemOption(R.drawable.e32,"E32",false));
        items.add(new ItemOption(R.drawable.e33,"E33",false));
        items.add(new ItemOption(R.drawable.e34,"E34",false));
        items.add(new ItemOption(R.drawable.e35,"E35",false));
        items.add(new ItemOption(R.drawable.e36,"E36",false));
        items.add(new ItemOption(R.drawable.e37,"E37",false));
        items.add(new ItemOption(R.drawable.e38,"E38",false));
        items.add(new ItemOption(R.drawable.e39,"E39",false));
        items.add(new ItemOption(R.drawable.e40,"E40",false));
        items.add(new ItemOption(R.drawable.e41,"E41",false));
        items.add(new ItemOption(R.drawable.e42,"E42",false));
        items.add(new ItemOption(R.drawable.e43,"E43",false));
        items.add(new ItemOption(R.drawable.e44,"E44",false));
        items.add(new ItemOption(R.drawable.e45,"E45",false));
        items.add(new ItemOption(R.drawable.e46,"E46",false));
        items.add(new ItemOption(R.drawable.e47,"E47",false));
        items.add(new ItemOption(R.drawable.e48,"E48",false));
        items.add(new ItemOption(R.drawable.e49,"E49",false));
        items.add(new ItemOption(R.drawable.e50,"E50",false));

        items.add(new ItemOption(R.drawable.e51,"E51",false));
        items.add(new ItemOption(R.drawable.e52,"E52",false));
        items.add(new ItemOption(R.drawable.e53,"E53",false));
        items.add(new ItemOption(R.drawable.e54,"E54",false));
        items.add(new ItemOption(R.drawable.e55,"E55",false));
        items.add(new ItemOption(R.drawable.e56,"E56",false));
        items.add(new ItemOption(R.drawable.e57,"E57",false));
        items.add(new ItemOption(R.drawable.e58,"E58",false));

        return items;
    }

    /**
     * Same shape as getEffectItems, with "None" followed by G1 to G55, 56 entries in all. Labels
     * follow list position, not drawable names, so G1 shows g5. The list uses no g13, g24, g26,
     * g29, g37, g50 or g51.
     */
    public static List<ItemOption> getGlitchItems(Context context){
        final List<ItemOption> items = new ArrayList<>();
        if(context == null){
            return items;
        }

        items.add(new ItemOption(R.drawable.e_none, "None",false));
        items.add(new ItemOption(R.drawable.g5,"G1",false));
        items.add(new ItemOption(R.drawable.g55,"G2",false));
        items.add(new ItemOption(R.drawable.g56,"G3",false));
        items.add(new ItemOption(R.drawable.g57,"G4",false));
        items.add(new ItemOption(R.drawable.g1,"G5",false));
        items.add(new ItemOption(R.drawable.g2,"G6",false));
        items.add(new ItemOption(R.drawable.g3,"G7",false));
        items.add(new ItemOption(R.drawable.g4,"G8",false));
        items.add(new ItemOption(R.drawable.g58,"G9",false));

        items.add(new ItemOption(R.drawable.g59,"G10",false));
        items.add(new ItemOption(R.drawable.g60,"G11",false));
        items.add(new ItemOption(R.drawable.g61,"G12",false));
        items.add(new ItemOption(R.drawable.g62,"G13",false));
        items.add(new ItemOption(R.drawable.g6,"G14",false));
        items.add(new ItemOption(R.drawable.g7,"G15",false));
        items.add(new ItemOption(R.drawable.g8,"G16",false));
        items.add(new ItemOption(R.drawable.g9,"G17",false));
        items.add(new ItemOption(R.drawable.g10,"G18",false));
        items.add(new ItemOption(R.drawable.g11,"G19",false));
        items.add(new ItemOption(R.drawable.g12,"G20",false));
        items.add(new ItemOption(R.drawable.g14,"G21",false));
        items.add(new ItemOption(R.drawable.g15,"G22",false));
        items.add(new ItemOption(R.drawable.g16,"G23",false));
        items.add(new ItemOption(R.drawable.g17,"G24",false));
        items.add(new ItemOption(R.drawable.g18,"G25",false));
        items.add(new ItemOption(R.drawable.g19,"G26",false));
        items.add(new ItemOption(R.drawable.g20,"G27",false));
        items.add(new ItemOption(R.drawable.g21,"G28",false));
        items.add(new ItemOption(R.drawable.g22,"G29",false));
        items.add(new ItemOption(R.drawable.g23,"G30",false));
        items.add(new ItemOption(R.drawable.g25,"G31",false));
        items.add(new ItemOption(R.drawable.g27,"G32",false));
        items.add(new ItemOption(R.drawable.g28,"G33",false));
        items.add(new ItemOption(R.drawable.g30,"G34",false));
        items.add(new ItemOption(R.drawable.g31,"G35", false));
        items.add(new ItemOption(R.drawable.g32,"G36",false));
        items.add(new ItemOption(R.drawable.g33,"G37",false));
        items.add(new ItemOption(R.drawable.g34,"G38",false));
        items.add(new ItemOption(R.drawable.g35,"G39",false));
        items.add(new ItemOption(R.drawable.g36,"G40",false));
        items.add(new ItemOption(R.drawable.g38,"G41",false));
        items.add(new ItemOption(R.drawable.g39,"G42",false));
        items.add(new ItemOption(R.drawable.g40,"G43",false));
        items.add(new ItemOption(R.drawable.g41,"G44",false));
        items.add(new ItemOption(R.drawable.g42,"G45",false));
        items.add(new ItemOption(R.drawable.g43,"G46",false));
        items.add(new ItemOption(R.drawable.g44,"G47",false));
        items.add(new ItemOption(R.drawable.g45,"G48",false));
        items.add(new ItemOption(R.drawable.g46,"G49",false));
        items.add(new ItemOption(R.drawable.g47,"G50",false));
        items.add(new ItemOption(R.drawable.g48,"G51",false));
        items.add(new ItemOption(R.drawable.g49,"G52",false));

        items.add(new ItemOption(R.drawable.g52,"G53",false));
        items.add(new ItemOption(R.drawable.g53,"G54",false));
        items.add(new ItemOption(R.drawable.g54,"G55",false));
        return items;
    }

    /**
     * Check file exists boolean.
     *
     * @param path the path
     * @return the boolean
     */
    public static boolean fileExists(String path) {
         // Returns true for directories as well as files. A null path throws from the File
         // constructor before exists is reached.
         File file = new File(path);
         return file.exists();
     }

    /**
     * Share media.
     *
     * @param context the context
     * @param imageUri the image uri
     * @param isVideo the is video
     */
    public static void shareMedia(Context context, Uri imageUri, boolean isVideo) {
        // Only a null uri returns early. Any failure while starting the chooser, such as having no
        // activity to handle it, is caught and logged, so the caller gets no signal.
        if(imageUri == null) {
            return;
        }
        Intent intent;
        try {
            intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT, "");
            intent.setType(isVideo ? "video/*" : "image/*");
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets all video recorded and saved, sorted
     *
     * @param context the context
     * @return the video items
     */
    public static List<VideoItem> getVideoItems(Context context) {
        List<VideoItem> videoItems = new ArrayList<>();
        if(context == null) {
            return videoItems;
        }
        // One retriever serves every file in the loop; each setDataSource call replaces the
        // previous source.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        String rootPath = AppConfig.basePath;
        // The folder the camera screens save videos to; getPhotoItems reads its Photo sibling.
        String folderPath = rootPath + "/GlitchVideoMaker_Acme/Video/";

        File dir = new File(folderPath);
        File[] files = dir.listFiles();
        // listFiles returns null when the folder is missing or cannot be listed. The retriever is
        // still released before the empty list is returned.
        if (files == null) {
            release(mmr);
            return videoItems;
        }
        // Reads only the folder's direct entries, and takes names ending in .mp4 in any letter
        // case.
        for (File file: files) {
            if(file.getAbsolutePath().toLowerCase().endsWith(".mp4")) {

                String filePath = file.getAbsolutePath();
                String name = MediaUtils.stripExtension(file.getName());
                String artist = "Unknown";
                String album = "Unknown";
                String genre = "";
                long duration = 0;
                String size = "";
                long addedDate = 0;
                // Fields are filled in order, so a failure leaves every later field at its
                // default. A file with no duration key makes Long.parseLong throw, leaving
                // duration 0, size "" and addedDate 0, while album and artist are already read.
                try {
                    mmr.setDataSource(filePath);
                    album = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                    artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                    duration = Long.parseLong(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    size = MediaUtils.formatSize(file.length());
                    addedDate = file.lastModified();
                } catch (RuntimeException exception) {
                    exception.printStackTrace();
                }
                // Empty name, artist and album values get placeholder text. A file whose duration
                // or length is 0 is deleted from disk rather than listed, so unreadable or empty
                // recordings are gone after this call.
                if(!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                    name = TextUtils.isEmpty(name) ? "Song Unknown" : name;
                    artist = TextUtils.isEmpty(artist) ? "Unknown" : artist;
                    album = TextUtils.isEmpty(album) ? "Unknown" : album;

                    if (duration > 0 && file.length() > 0) {
                        VideoItem item = new VideoItem(0, name, artist, album, filePath, duration, genre, size, addedDate);
                        item.selected = false;
                        videoItems.add(item);
                    } else {
                        file.delete();
                    }
                }
            }
        }
        // The order comes from VideoItem's natural ordering, and the retriever is released only
        // after the loop has finished with it.
        Collections.sort(videoItems);
        release(mmr);
        return videoItems;
    }

    /**
     * release() declares IOException from API 29 on; a failed release is only logged.
     */
    private static void release(MediaMetadataRetriever mmr) {
        try {
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Share uris.
     *
     * @param context the context
     * @param imageUris the image uris
     */
    public static void shareUris(Context context, Uri... imageUris) {
        if(imageUris == null) {
            return;
        }
        Intent intent;
        try {
            intent = new Intent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putExtra(Intent.EXTRA_SUBJECT, "");
            intent.setType("*/*");
            ArrayList<Uri> urls = new ArrayList<Uri>();

            Collections.addAll(urls, imageUris);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, urls);
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Share files.
     *
     * @param context the context
     * @param imageUris the image uris
     * @param isVideo the is video
     */
    public static void shareUriList(Context context, ArrayList<Uri> imageUris, boolean isVideo) {
        // Works like shareUris, but takes a prepared list and announces every item under one type,
        // image or video, chosen by isVideo.
        if(imageUris == null) {
            return;
        }
        Intent intent;
        try {
            intent = new Intent();
            intent.setAction(Intent.ACTION_SEND_MULTIPLE);
            intent.putExtra(Intent.EXTRA_SUBJECT, "");
            intent.setType(isVideo ? "video/*" : "image/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Share to instagram.
     *
     * @param context the context
     * @param file the file
     * @param message the message
     */
    public static void shareToInstagram(Context context, File file, String message){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");

        shareIntent.putExtra(Intent.EXTRA_TEXT, message);
        shareIntent.putExtra(Intent.EXTRA_STREAM, UriPathUtils.getFileUri(context, file));
        shareIntent.setPackage("com.instagram.android");
        PackageManager pm = context.getPackageManager();
        // The query resolves only inside the package set on the intent. The first match whose
        // package starts with that name becomes the explicit target. If there is no match, a toast
        // is shown and nothing is started.
        List<ResolveInfo> resInfoList = pm.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
        boolean resolved = false;
        for (ResolveInfo resolveInfo : resInfoList) {
            if(resolveInfo.activityInfo.packageName.startsWith("com.instagram.android") ){
                shareIntent.setClassName(
                        resolveInfo.activityInfo.packageName,
                        resolveInfo.activityInfo.name );
                resolved = true;
                break;
            }
        }
        if (resolved) {
            context.startActivity(shareIntent);
        } else {
            Toast.makeText(context, context.getString(R.string.canot_find_instagram), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Scan media.
     *
     * @param context the context
     * @param paths   the paths
     */
    @SuppressLint("ObsoleteSdkInt")
    public static void scanMedia(Context context, String... paths) {
        try {
            // Before KitKat, the whole external storage is rescanned through a media-mounted
            // broadcast and paths is ignored. Later versions scan only the given paths and log
            // each scanned path and its uri.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                        Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            } else {
                MediaScannerConnection.scanFile(context, paths, null,
                        (path, uri) -> {
                            DebugLog.logInfo("ExternalStorage", "Scanned " + path + ":");
                            DebugLog.logInfo("ExternalStorage", "-> uri=" + uri);
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Format size string.
     *
     * @param size the size
     * @return the string
     */
    public static String formatSize(long size) {
        // The first step divides the long by 1024 as an integer, so anything up to 1024 bytes
        // gives "0 KB" and 1536 bytes gives "1 KB". Later steps divide a float: 5,242,880 bytes
        // becomes 5120, then 5.0, giving "5 MB". The pattern keeps at most one decimal and drops a
        // trailing .0.
        String suffix = " KB";
        float fileSize = 0;
        DecimalFormat dec = new DecimalFormat("###.#");
        if (size > 1024) { fileSize = (size / 1024);
            if (fileSize > 1024) { fileSize = (fileSize / 1024);
                if (fileSize > 1024) {
                    fileSize = (fileSize / 1024);
                    suffix = " GB";
                } else {
                    suffix = " MB";
                }
            }
        }
        return dec.format(fileSize) + suffix;
    }

    /**
     * Gets photo items.
     *
     * @param context the context
     * @return the photo items
     */
    public static List<PhotoItem> getPhotoItems(Context context) {


        // Unlike getVideoItems, this also walks subfolders, through collectPhotos. The results are
        // sorted by PhotoItem's natural ordering.
        if(context == null){
            return new ArrayList<>();
        }
        String rootPath = AppConfig.basePath;

        List<PhotoItem> photos = new ArrayList<>();
        String folderPath = rootPath + "/GlitchVideoMaker_Acme/Photo/";
        File dir = new File(folderPath);

        collectPhotos(dir, photos);

        Collections.sort(photos);
        return photos;
    }

    /**
     * Appends to the caller's list instead of returning one, and goes into each subfolder depth
     * first as it meets it. Only names ending in .jpg in any letter case are taken, so .jpeg and
     * .png files are skipped. Unlike the video scan, no file is deleted here.
     */
    public static void collectPhotos(File dir, List<PhotoItem> photos){
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        String name;
        String path;
        long dateModified;
        long fileSize;
        String fileSizeStr;
        PhotoItem photoItem;
        for (File file: files){
            if(file == null){
                continue;
            }

            if(file.isDirectory()){
                collectPhotos(file, photos);
                continue;
            }
            if(!file.getAbsolutePath().toLowerCase().endsWith(".jpg")){
                continue;
            }

            // The size is stored only as formatted text, so later code cannot sort or sum these
            // items by byte count.
            fileSize      = file.length();
            fileSizeStr   = formatSize(fileSize);
            dateModified = file.lastModified();
            name = stripExtension(file.getName());
            path = file.getAbsolutePath();

            photoItem = new PhotoItem();
            photoItem.setName(name);
            photoItem.setPath(path);
            photoItem.setCreatedTime(dateModified);
            photoItem.setSize(fileSizeStr);
            photoItem.selected = false;
            photos.add(photoItem);
        }
    }

    /**
     * Strip extension string.
     *
     * @param str the str
     * @return the string
     */
    public static String stripExtension (String str) {
        // Cuts at the last dot, so "clip.v2.mp4" gives "clip.v2". With no dot, lastIndexOf returns
        // -1, substring throws, and the catch returns the name unchanged.
        int pos = str.lastIndexOf(".");
        try {
            str = str.substring(0, pos);
        } catch (Exception e){
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Gets video item.
     *
     * @param context the context
     * @param filePath the file path
     * @return   the video item detail.
     * @throws IOException the io exception
     */
    public static VideoItem getVideoItem(Context context, String filePath) throws IOException {
        // Applies the same checks as getVideoItems to one file. It returns null for a null
        // context, a missing file, or a duration or length of 0. It never deletes the file, and
        // addedDate stays 0 here.
        VideoItem item = null;
        if(context == null){
            return null;
        }

        File file = new File(filePath);
        if(!file.exists()) {
            return null;
        }
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        String name = stripExtension(file.getName());
        String artist = "Unknown";
        String album = "Unknown";
        long duration = 0;
        String genre = "";
        long addedDate = 0;
        String size = "";
        try {
            mmr.setDataSource(filePath);
            album = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            // Long.valueOf throws on a missing duration key; the catch below leaves duration at 0,
            // so the method returns null.
            duration = Long.valueOf(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            size = MediaUtils.formatSize(file.length());
        } catch (RuntimeException exception) {
            exception.printStackTrace();
        }

        if(!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
            name = TextUtils.isEmpty(name) ? "Song Unknown" : name;
            artist = TextUtils.isEmpty(artist) ? "Unknown" : artist;
            album = TextUtils.isEmpty(album) ? "Unknown" : album;
            if (duration > 0 && file.length() > 0) {
                item = new VideoItem(0, name, artist, album, filePath, duration, genre, size, addedDate);
            }
        }
        // The throws clause covers this call, because the catch above handles only runtime
        // failures.
        mmr.release();
        return item;
    }
}
