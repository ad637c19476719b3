/*
 * Copies the picker's drawable ids from R into constants of the same names, fixed when the class
 * initialises. Renaming a drawable means renaming it here too.
 */
package app.gallery.picker.res;

import app.gallery.picker.R;

/**
 * Drawable ids of the picker fragments, taken from the picker's R.
 */
public class DrawableRes {
    public static final int ic_accept_media = R.drawable.ic_accept_media;
    public static final int ic_accept_none_media = R.drawable.ic_accept_none_media;
    public static final int ic_checked_media = R.drawable.ic_checked_media;
    public static final int ic_uncheck_media = R.drawable.ic_uncheck_media;
}
