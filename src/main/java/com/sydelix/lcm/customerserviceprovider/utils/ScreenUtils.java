package com.sydelix.lcm.customerserviceprovider.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels, and the sizes a chat image is shown within.
 */
public class ScreenUtils {

    private static ScreenUtils mInstance;
    private DisplayMetrics mMetrics;

    private ScreenUtils(Context context) {
        mMetrics = context.getResources().getDisplayMetrics();
    }

    public static ScreenUtils getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ScreenUtils(context.getApplicationContext());
        }
        return mInstance;
    }

    public int getScreenWidth() {
        return mMetrics.widthPixels;
    }

    public int getScreenHeight() {
        return mMetrics.heightPixels;
    }

    /**
     * The longer side of a shown image: a third of the screen's shorter side.
     */
    public int getMaxSize() {
        return Math.min(getScreenWidth(), getScreenHeight()) / 3;
    }

    /**
     * The shorter side of a shown image is not made smaller than this.
     */
    public int getMinSize() {
        return getMaxSize() / 3;
    }
}
