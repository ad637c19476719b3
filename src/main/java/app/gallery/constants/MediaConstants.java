/*
 * Integer constants STATE_ONE, STATE_TWO and STATE_THREE with the values 1, 2 and 3.
 */
package app.gallery.constants;

public class MediaConstants {

    public static final int STATE_ONE = 1;
    public static final int STATE_TWO = 2;
    public static final int STATE_THREE = 3;
}
