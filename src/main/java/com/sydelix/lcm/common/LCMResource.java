package com.sydelix.lcm.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Looks resources up by name in the application's package, so that the SDK code needs no R class.
 * An unknown name gives the id 0, and getString and getLayoutForView throw
 * Resources.NotFoundException for it.
 */
public class LCMResource {
    private static LCMResource mInstance;
    private Context mContext;

    private LCMResource(Context context) {
        mContext = context.getApplicationContext();
    }

    public static LCMResource getInstance(Context context) {
        if (mInstance == null || mInstance.mContext != context.getApplicationContext()) {
            mInstance = new LCMResource(context);
        }
        return mInstance;
    }

    private int getIdentifier(String name, String type) {
        return mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    public int getId(String name) {
        return getIdentifier(name, "id");
    }

    public int getLayoutForId(String name) {
        return getIdentifier(name, "layout");
    }

    public View getLayoutForView(String name) {
        return LayoutInflater.from(mContext).inflate(getLayoutForId(name), null);
    }

    public int getStyle(String name) {
        return getIdentifier(name, "style");
    }

    public String getString(String name) {
        return mContext.getString(getIdentifier(name, "string"));
    }

    public int getDrawableForId(String name) {
        return getIdentifier(name, "drawable");
    }

    public int getRaw(String name) {
        return getIdentifier(name, "raw");
    }
}
