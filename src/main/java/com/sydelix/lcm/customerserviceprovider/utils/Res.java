/*
 * Static shortcuts to LCMResource name lookups for the chat code; each call asks LCMResource for
 * the instance that matches the context's application.
 */
package com.sydelix.lcm.customerserviceprovider.utils;

import android.content.Context;

import com.sydelix.lcm.common.LCMResource;

public class Res {

    public static int getId(Context context, String name) {
        return LCMResource.getInstance(context).getId(name);
    }

    public static int getLayout(Context context, String name) {
        return LCMResource.getInstance(context).getLayoutForId(name);
    }

    public static String getString(Context context, String name) {
        return LCMResource.getInstance(context).getString(name);
    }
}
