package com.garlabex.mygallery.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A media entry passed between components as a Parcelable. Its natural order puts the newest
 * dateTaken first.
 */
public class FileItemMedia implements Comparable<FileItemMedia>, Parcelable {

    public static final Creator<FileItemMedia> CREATOR = new Creator<FileItemMedia>() {
        @Override
        public FileItemMedia createFromParcel(Parcel in) {
            return new FileItemMedia(in);
        }

        @Override
        public FileItemMedia[] newArray(int size) {
            return new FileItemMedia[size];
        }
    };
    public String path;
    public String displayName;
    public long size;
    public String thumbnail;
    public long dateTaken;
    public int mediaType;
    public long duration;
    public String mimeType;
    public String bucketName;

    public boolean selected;

    public FileItemMedia(String path, String displayName, long size, String thumbnail, long dateTaken, int mediaType, long duration, String mimeType, String bucketName, boolean selected) {
        this.path = path;
        this.displayName = displayName;
        this.size = size;
        this.thumbnail = thumbnail;
        this.dateTaken = dateTaken;
        this.mediaType = mediaType;
        this.duration = duration;
        this.mimeType = mimeType;
        this.bucketName = bucketName;
        this.selected = selected;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. Adding or reordering a field
     * means changing both methods, or every later field is read wrongly.
     */
    public FileItemMedia(Parcel in) {
        path = in.readString();
        displayName = in.readString();
        size = in.readLong();
        thumbnail = in.readString();
        dateTaken = in.readLong();
        mediaType = in.readInt();
        duration = in.readLong();
        mimeType = in.readString();
        bucketName = in.readString();
        // selected travels as a single byte. Any non-zero value reads as true.
        selected = in.readByte() != 0;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public long getSize() {
        return size;
    }

    public String getPath() {
        return path;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getMediaType() {
        return mediaType;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getBucketName() {
        return bucketName;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor field for field.
        dest.writeString(path);
        dest.writeString(displayName);
        dest.writeLong(size);
        dest.writeString(thumbnail);
        dest.writeLong(dateTaken);
        dest.writeInt(mediaType);
        dest.writeLong(duration);
        dest.writeString(mimeType);
        dest.writeString(bucketName);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    public long getDuration() {
        return duration;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int compareTo(FileItemMedia o) {
        // Reverse order on dateTaken, so 200 sorts before 100. Plain comparisons are used instead
        // of subtraction, so large long values cannot overflow the result. A null argument throws
        // NullPointerException.
        return this.dateTaken < o.dateTaken ? 1 : this.dateTaken == o.dateTaken ? 0 : -1;
    }
}
