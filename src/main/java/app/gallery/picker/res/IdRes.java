/*
 * Copies the picker fragments' view ids from R into same-named constants, read once when the class
 * initialises.
 */
package app.gallery.picker.res;

import app.gallery.picker.R;

/**
 * View ids of the picker fragments, taken from the picker's R.
 */
public class IdRes {
    /**
     * Each right side must name an existing R.id field. Removing or renaming a view id in a layout
     * stops this file compiling until the name here is changed to match.
     */
    public static final int imgClose = R.id.imgClose;
    public static final int imgAccept = R.id.imgAccept;
    public static final int tvAlbum = R.id.tvAlbum;
    public static final int tvSelected = R.id.tvSelected;
    public static final int progressBar = R.id.progressBar;
    public static final int recyclerView = R.id.recyclerView;
    public static final int layoutHideAlbum = R.id.layoutHideAlbum;
    public static final int layoutShowAlbum = R.id.layoutShowAlbum;
    public static final int viewAlbum = R.id.viewAlbum;
    public static final int rvAlbum = R.id.rvAlbum;
    public static final int photoView = R.id.photoView;
    public static final int imgHidePreview = R.id.imgHidePreview;
    public static final int imgCheckedPreview = R.id.imgCheckedPreview;
    public static final int imgAcceptPreview = R.id.imgAcceptPreview;
    public static final int tvSelectedPreview = R.id.tvSelectedPreview;
    public static final int imgPlay = R.id.imgPlay;
}
