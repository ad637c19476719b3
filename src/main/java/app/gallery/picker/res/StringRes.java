/*
 * Copies the picker's string ids from R into same-named constants. They are ids, not text, so they
 * must still be resolved through the resources.
 */
package app.gallery.picker.res;

import app.gallery.picker.R;

/**
 * String ids of the picker fragments and the gallery utilities, taken from the picker's R.
 */
public class StringRes {
    public static final int media_selected = R.string.media_selected;
    public static final int max_files_selected = R.string.max_files_selected;
    public static final int media_files = R.string.media_files;
    public static final int error_no_video_activity = R.string.error_no_video_activity;
    public static final int all = R.string.all;
}
