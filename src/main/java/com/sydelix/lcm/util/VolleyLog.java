/*
 * Wraps android.util.Log behind static level switches shared by all callers. Warning and error
 * output are on from the start, while debug and info output stay off until init turns them on.
 * init reads a "lcm_debug_mode" string from a private preferences file and, when that is empty,
 * falls back to a boolean "debugLog" application meta-data entry. Calls made before init use the
 * defaults.
 */
package com.sydelix.lcm.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

public class VolleyLog {

    public static final String DEBUG_CONFIG_NAME = "dena_lcm_debug_log.cfg";
    public static final String DEBUG_MODE = "lcm_debug_mode";

    private static boolean warning = true;
    private static boolean error = true;
    private static boolean info = false;
    private static boolean debug = false;

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if (debug) {
            Log.d(tag, msg, tr);
        }
    }

    public static void e(String tag, String msg) {
        if (error) {
            Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (error) {
            Log.e(tag, msg, tr);
        }
    }

    public static void i(String tag, String msg) {
        if (info) {
            Log.i(tag, msg);
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (info) {
            Log.i(tag, msg, tr);
        }
    }

    /**
     * The stored preference takes precedence over the manifest. A non-empty value is parsed with
     * Boolean.parseBoolean, so only "true" in any case turns logging on, and "yes" turns it off. A
     * missing meta-data key reads as false.
     */
    public static void init(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DEBUG_CONFIG_NAME, Context.MODE_PRIVATE);
        String debugString = sharedPreferences.getString(DEBUG_MODE, "");
        boolean debugModel = false;
        try {
            if (!TextUtils.isEmpty(debugString)) {
                debugModel = Boolean.parseBoolean(debugString);
                Log.e("VolleyLog", "debug mode:" + debugModel);
            } else {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo = packageManager
                        .getApplicationInfo(context.getPackageName(),
                                PackageManager.GET_META_DATA);
                if (applicationInfo != null && applicationInfo.metaData != null) {
                    debugModel = applicationInfo.metaData.getBoolean("debugLog");
                } else {
                    Log.e("VolleyLog", "no meta-data 'debugLog' set, please check your AndroidManifest.xml");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("VolleyLog", "no debug log");
        }
        // Debug and info are always set together here. The warning and error switches are never
        // changed by this class.
        debug = debugModel;
        info = debugModel;
    }

    public static void w(String tag, String msg) {
        if (warning) {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (warning) {
            Log.w(tag, msg, tr);
        }
    }
}
