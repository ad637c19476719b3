package app.gallery;

import app.gallery.picker.R;

/**
 * String ids of the gallery module's utilities, taken from the picker's R.
 */
public class StringRes {
    public static final int all = R.string.all;
}
