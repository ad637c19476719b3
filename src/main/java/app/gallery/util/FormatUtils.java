package app.gallery.util;

import app.strings.CommonUtils;

public class FormatUtils {

    /**
     * Milliseconds to "H:M:SS", with hours shown only from one hour up and minutes not padded. For
     * example, 3,725,000 gives "1:2:05", and 65,000 gives "1:05".
     */
    public static String formatDuration(long j) {
        int i = (int) (j / 3600000);
        long j2 = j % 3600000;
        int i2 = (int) j2 / 60000;
        int i3 = (int) ((j2 % 60000) / 1000);
        String str = "";
        if (i > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(String.valueOf(i));
            stringBuilder.append(":");
            str = stringBuilder.toString();
        }
        StringBuilder stringBuilder2 = new StringBuilder();
        stringBuilder2.append(str);
        stringBuilder2.append(String.valueOf(i2));
        stringBuilder2.append(":");
        stringBuilder2.append(i3 < 10 ? CommonUtils.concatInt("0", i3) : CommonUtils.concatInt("", i3));
        return stringBuilder2.toString();
    }

    /**
     * Both values are cut to whole seconds first. For example, 30,500 of 61,000 gives 30/61, so
     * 49.
     */
    public static int percentOf(long j, long j2) {
        double d = (double) ((int) (j / 1000));
        double d2 = (double) ((int) (j2 / 1000));
        Double.isNaN(d);
        Double.isNaN(d2);
        return Double.valueOf((d / d2) * 100.0d).intValue();
    }

    /**
     * Returns i percent of i2, cut to whole seconds, in ms. For example, (50, 61,500) gives 30.5
     * s, which becomes 30000.
     */
    public static int scaledValue(int i, int i2) {
        double d = (double) i;
        double d2 = (double) (i2 / 1000);
        Double.isNaN(d);
        Double.isNaN(d2);
        return ((int) ((d / 100.0d) * d2)) * 1000;
    }
}
