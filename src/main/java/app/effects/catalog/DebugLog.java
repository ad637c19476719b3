/*
 * Gates android.util.Log calls behind the static enabled flag: each of the debug, error, info and
 * verbose levels has one overload with an explicit tag and one that uses the shared TAG.
 */
package app.effects.catalog;

import android.util.Log;

public class DebugLog {
    /**
     * Public and not final, so reassigning it changes the tag of every later single-argument call.
     */
    public static String TAG = "ALEX DemoLog";
    // Logging stays off unless this flag is switched on elsewhere.
    public static boolean enabled = false;

    public static void logDebug(String tag, String msg) {
        if (enabled) Log.d(tag, msg);
    }

    public static void logError(String tag, String msg) {
        if (enabled) Log.e(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        if (enabled) Log.i(tag, msg);
    }

    public static void logVerbose(String tag, String msg) {
        if (enabled) Log.v(tag, msg);
    }


    public static void logDebug(String msg) {
        if (enabled) Log.d(TAG, msg);
    }

    public static void logError(String msg) {
        if (enabled) Log.e(TAG, msg);
    }

    public static void logInfo(String msg) {
        if (enabled) Log.i(TAG, msg);
    }

    public static void logVerbose(String msg) {
        if (enabled) Log.v(TAG, msg);
    }
}
