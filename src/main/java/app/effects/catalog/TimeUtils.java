package app.effects.catalog;

import app.strings.CommonUtils;

/**
 * Description: The type Time utils.
 */

public class TimeUtils {

    /**
     * Convert time value in millis to formatted time string
     *
     * @param ms the ms
     * @return the string
     */
    public static String formatDuration(long ms){
        // Minutes are not zero-padded: 3,725,000 ms gives "1:2:05", and 65,000 ms gives "1:05".
        int hours = (int) (ms / (1000 * 60 * 60));
        int minutes = (int) ((ms % (1000 * 60 * 60)) / (1000 * 60));
        int seconds = (int) (((ms % (1000 * 60 * 60)) % (1000 * 60)) / 1000);
        return (hours > 0 ? hours + ":" : "") + (minutes + ":") + (seconds < 10 ? CommonUtils.concatInt("0",seconds) : CommonUtils.concatInt("", seconds));
    }

    /**
     * Calculate duration percentage between current and total
     *
     * @param currentDuration the current duration (current position)
     * @param totalDuration   the total duration
     * @return   the percentage value
     */
    public static int percentage(long currentDuration, long totalDuration){
        // Both values are cut to whole seconds before dividing: 45,500 of 180,000 ms gives 45/180,
        // which is 25. A total under 1000 ms makes the divisor 0, so the result becomes 0 (NaN) or
        // Integer.MAX_VALUE (Infinity).
        double percentage = (double) (int)(currentDuration/1000) / (int)(totalDuration/1000);
        return (int) (percentage * 100);
    }

    /**
     * Convert Percentage completed value to millisecond for set to seekbar to seek to position
     *
     * @param progress the progress
     * @param totalMillis  the total duration in millis
     * @return the value in millisecond
     */
    public static int percentToMillis(int progress, int totalMillis){
        // The total is cut to whole seconds, and so is the result: 50 percent of 125,500 ms gives
        // 62.5, then 62, then 62,000.
        return (int) (progress / 100.0 * (totalMillis / 1000)) * 1000;
    }
}
