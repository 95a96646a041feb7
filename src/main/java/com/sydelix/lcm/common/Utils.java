/*
 * Static helpers: an empty check that treats null as empty, the screen width in pixels, the
 * current orientation, and a random number as text.
 */
package com.sydelix.lcm.common;

import android.content.Context;

import java.util.Random;

public class Utils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static int getDeviceWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDeviceOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    /**
     * A random whole number from min to max, both included, as text.
     */
    public static String random(int min, int max) {
        // nextInt gives 0 to max − min, so random(1, 3) gives "1", "2" or "3".
        return String.valueOf(min + new Random().nextInt(max - min + 1));
    }
}
