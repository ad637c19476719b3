/*
 * Copies the picker's three fragment layout ids from R into same-named constants, fixed at class
 * initialisation.
 */
package app.gallery.picker.res;

import app.gallery.picker.R;

/**
 * Layout ids of the picker fragments, taken from the picker's R.
 */
public class LayoutRes {
    public static final int fragment_media_picker = R.layout.fragment_media_picker;
    public static final int fragment_preview = R.layout.fragment_preview;
    public static final int fragment_camera = R.layout.fragment_camera;
}
