package com.torvoto.weddingdressesmarried.device;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen facts read from the system display metrics.
 */
public class DisplayUtils {

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * The density bucket of the screen: LDPI, MDPI, HDPI, XHDPI, XXHDPI or XXXHDPI. A density
     * between two buckets counts as the lower one.
     */
    public static String getDensityName() {
        int dpi = Resources.getSystem().getDisplayMetrics().densityDpi;
        if (dpi >= DisplayMetrics.DENSITY_XXXHIGH) {
            return "XXXHDPI";
        } else if (dpi >= DisplayMetrics.DENSITY_XXHIGH) {
            return "XXHDPI";
        } else if (dpi >= DisplayMetrics.DENSITY_XHIGH) {
            return "XHDPI";
        } else if (dpi >= DisplayMetrics.DENSITY_HIGH) {
            return "HDPI";
        } else if (dpi >= DisplayMetrics.DENSITY_MEDIUM) {
            return "MDPI";
        }
        return "LDPI";
    }
}
