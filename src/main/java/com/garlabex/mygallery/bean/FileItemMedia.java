/*
 * Holds the details of one gallery item: name, path, duration, size text, date added, media type,
 * album bucket and content URI, plus whether the user has selected it. Instances are built either
 * from the full constructor or from a Parcel, and writeToParcel writes the same fields in the same
 * order that the Parcel constructor reads them back. compareTo sorts by dateAdded only, so items
 * with equal dates compare as equal whatever their other fields.
 */
package com.garlabex.mygallery.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A media entry passed between components as a Parcelable. Its natural order puts the newest
 * dateAdded first.
 */
public class FileItemMedia implements Comparable<FileItemMedia>, Parcelable {

    /**
     * Android uses this to rebuild items from a Parcel, for example a list put in a Bundle with
     * putParcelableArrayList.
     */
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
    public String name;
    public String path;
    public long duration;
    /**
     * Text, not a number, so the size is already formatted when stored.
     */
    public String sizeText;
    public long dateAdded;
    /**
     * A plain int; its values are not checked here.
     */
    public int mediaType;
    public long bucketId;
    public String bucketName;
    public String contentUri;

    /**
     * Carried through parceling, so a selected item stays selected after it crosses components.
     */
    public boolean selected;

    public FileItemMedia(String name, String path, long duration, String sizeText, long dateAdded, int mediaType, long bucketId, String bucketName, String contentUri, boolean selected) {
        this.name = name;
        this.path = path;
        this.duration = duration;
        this.sizeText = sizeText;
        this.dateAdded = dateAdded;
        this.mediaType = mediaType;
        this.bucketId = bucketId;
        this.bucketName = bucketName;
        this.contentUri = contentUri;
        this.selected = selected;
    }

    /**
     * Reads fields in the same order writeToParcel writes them; adding or moving a field means
     * changing both methods together.
     */
    public FileItemMedia(Parcel in) {
        name = in.readString();
        path = in.readString();
        duration = in.readLong();
        sizeText = in.readString();
        dateAdded = in.readLong();
        mediaType = in.readInt();
        bucketId = in.readLong();
        bucketName = in.readString();
        contentUri = in.readString();
        // A byte is used for the boolean: any nonzero value reads as true, matching the 1 or 0
        // written below.
        selected = in.readByte() != 0;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSizeText(String sizeText) {
        this.sizeText = sizeText;
    }

    public long getDuration() {
        return duration;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getMediaType() {
        return mediaType;
    }

    public String getSizeText() {
        return sizeText;
    }

    public String getContentUri() {
        return contentUri;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public int describeContents() {
        // Zero because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeLong(duration);
        dest.writeString(sizeText);
        dest.writeLong(dateAdded);
        dest.writeInt(mediaType);
        dest.writeLong(bucketId);
        dest.writeString(bucketName);
        dest.writeString(contentUri);
        // selected is stored as 1 for true and 0 for false.
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    public long getBucketId() {
        return bucketId;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setContentUri(String contentUri) {
        this.contentUri = contentUri;
    }

    public void setBucketId(long bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int compareTo(FileItemMedia o) {
        // Reverse order on dateAdded, so 200 sorts before 100. Plain comparisons are used instead
        // of subtraction, so large long values cannot overflow the result. A null argument throws
        // NullPointerException.
        return this.dateAdded < o.dateAdded ? 1 : this.dateAdded == o.dateAdded ? 0 : -1;
    }
}
