/*
 * Duration, size and date are set once by the constructor, while title and path stay changeable.
 * compareTo reverses the date order, as photo items do.
 */
package com.garlabex.videoeffects.bean;

/**
 * A saved video file with the metadata read from it. Its natural order puts the newest first.
 */
public class VideoItem implements Comparable<VideoItem> {
    private String title;
    private String path;
    /** Duration in milliseconds. */
    private final long duration;
    private final String size;
    /** The file's last-modified time in milliseconds. */
    private final long addedDate;
    /** Set by the select-all, multi-select and search screens; the adapters draw it. */
    public boolean selected;

    /** The id, artist, album and genre that the loader passes are not kept: nothing reads them. */
    public VideoItem(int id, String title, String artist, String album, String path, long duration,
                     String genre, String size, long addedDate) {
        this.title = title;
        this.path = path;
        this.duration = duration;
        this.size = size;
        this.addedDate = addedDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDuration() {
        return duration;
    }

    public String getSize() {
        return size;
    }

    /**
     * Returns addedDate under the same accessor name that photo items use for their time.
     */
    public long getCreatedTime() {
        return addedDate;
    }

    @Override
    public int compareTo(VideoItem o) {
        // The other item comes first in the call: dates 5000 and 3000 give Long.compare(3000,
        // 5000) = -1, so 5000 sorts first.
        return Long.compare(o.addedDate, addedDate);
    }
}
