package com.garlabex.videoeffects.bean;

/**
 * A saved video file with the metadata read from it. Its natural order puts the newest first.
 */
public class VideoItem implements Comparable<VideoItem> {
    public int id;
    public String title;
    public String artist;
    public String album;
    public String path;
    /** Duration in milliseconds. */
    public long duration;
    public String genre;
    public String size;
    /** The file's last-modified time in milliseconds. */
    public long addedDate;
    /** Set by the select-all, multi-select and search screens; the adapters draw it. */
    public boolean selected;

    public VideoItem(int id, String title, String artist, String album, String path, long duration,
                     String genre, String size, long addedDate) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.path = path;
        this.duration = duration;
        this.genre = genre;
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

    public long getCreatedTime() {
        return addedDate;
    }

    @Override
    public int compareTo(VideoItem o) {
        return Long.compare(o.addedDate, addedDate);
    }
}
