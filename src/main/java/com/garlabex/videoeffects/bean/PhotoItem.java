/*
 * Its fields are filled through setters after the no-argument constructor. compareTo compares the
 * other item's time against this one's, which reverses the time order.
 */
package com.garlabex.videoeffects.bean;

/**
 * A saved photo file. Its natural order puts the newest createdTime first.
 */
public class PhotoItem implements Comparable<PhotoItem> {
    private String name;
    private String path;
    /** The file's last-modified time in milliseconds. */
    private long createdTime;
    private String size;
    /** Set by the select-all, multi-select and search screens; the adapters draw it. */
    public boolean selected;

    public PhotoItem() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    @Override
    public int compareTo(PhotoItem o) {
        // The arguments are swapped: times 2000 and 1000 give Long.compare(1000, 2000) = -1, so
        // the 2000 item sorts first. Equal times give 0.
        return Long.compare(o.createdTime, createdTime);
    }
}
