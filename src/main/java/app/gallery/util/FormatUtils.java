/*
 * Converts millisecond durations to clock text and maps between percentages and millisecond
 * positions, dropping sub-second parts along the way.
 */
package app.gallery.util;

import app.strings.CommonUtils;

public class FormatUtils {

    /**
     * Example: 3,725,000 ms gives hours 1, remainder 125,000, minutes 2 and seconds 5, producing
     * "1:2:05". Hours appear only when non-zero, and minutes are never zero-padded.
     */
    public static String formatDuration(long millis) {
        int hours = (int) (millis / 3600000);
        long belowHour = millis % 3600000;
        int minutes = (int) belowHour / 60000;
        int seconds = (int) ((belowHour % 60000) / 1000);
        String hoursText = "";
        if (hours > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(String.valueOf(hours));
            stringBuilder.append(":");
            hoursText = stringBuilder.toString();
        }
        StringBuilder builder = new StringBuilder();
        builder.append(hoursText);
        builder.append(String.valueOf(minutes));
        builder.append(":");
        builder.append(seconds < 10 ? CommonUtils.concatInt("0", seconds) : CommonUtils.concatInt("", seconds));
        return builder.toString();
    }

    /**
     * Both values are truncated to whole seconds first. For example, (45,900, 120,000) becomes
     * 45/120, which is 37.5, returned as 37. A whole under 1000 ms becomes 0 seconds:
     * Double.intValue then gives 0 for 0/0 (NaN) and Integer.MAX_VALUE when the part is positive
     * (infinity).
     */
    public static int percentOf(long part, long whole) {
        double partSeconds = (double) ((int) (part / 1000));
        double wholeSeconds = (double) ((int) (whole / 1000));
        return Double.valueOf((partSeconds / wholeSeconds) * 100.0d).intValue();
    }

    /**
     * Returns percent % of millis, cut to whole seconds, in ms. For example, (50, 61,500) gives
     * 30.5 s, which becomes 30000.
     */
    public static int scaledValue(int percent, int millis) {
        double percentValue = (double) percent;
        double seconds = (double) (millis / 1000);
        return ((int) ((percentValue / 100.0d) * seconds)) * 1000;
    }
}
