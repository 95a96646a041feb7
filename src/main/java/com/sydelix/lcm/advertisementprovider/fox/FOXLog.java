/*
 * Writes Android log messages only when this class's level switches allow it, so the FOX ad
 * provider code can keep debug and info output off by default. Each d, i, w and e overload
 * forwards to the same-named android.util.Log method only when its static flag is set.
 * init(Context) sets both the debug and info flags from one value. A non-empty "lcm_debug_mode"
 * entry in the private preferences file takes priority; otherwise the app manifest's "debugLog"
 * meta-data is used. Until init runs, only warnings and errors are written. The flags are plain
 * statics shared by every caller.
 */
package com.sydelix.lcm.advertisementprovider.fox;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

public class FOXLog {
    private static final String TAG = FOXLog.class.getSimpleName();

    /**
     * Writing "true" or "false" under DEBUG_MODE in this preferences file overrides the manifest
     * setting the next time init runs.
     */
    public static final String DEBUG_CONFIG_NAME = "dena_lcm_debug_log.cfg";
    public static final String DEBUG_MODE = "lcm_debug_mode";

    // If the debug variable is set to be false, FOXLog.d will do nothing
    private static boolean debug = false;

    // If the warning variable is set to be false, FOXLog.w will do nothing
    private static boolean warning = true;

    // If the error variable is set to be false, FOXLog.e will do nothing
    private static boolean error = true;

    // If the info variable is set to be false, FOXLog.i will do
    // nothing
    private static boolean info = false;


    /**
     * Dropped unless init has turned debug on.
     */
    public static void d(String tag, String message) {
        if (debug) {
            Log.d(tag, message);
        }

    }

    public static void d(String tag, String message, Throwable t) {
        if (debug) {

            Log.d(tag, message, t);
        }

    }

    /**
     * error is never reassigned in this class, so e always reaches Log.
     */
    public static void e(String tag, String message) {
        if (error) {
            Log.e(tag, message);
        }

    }

    public static void e(String tag, String message, Throwable t) {
        if (error) {
            Log.e(tag, message, t);
        }

    }

    public static void i(String tag, String message) {
        if (info) {
            Log.i(tag, message);
        }
    }

    public static void i(String tag, String message, Throwable t) {
        if (info) {
            Log.i(tag, message, t);
        }
    }

    /**
     * Safe to call again: it recomputes the value from scratch, so it can also switch logging off.
     */
    public static void init(Context context) {
        boolean debug = false;
        String levelProperty = context
                .getSharedPreferences(DEBUG_CONFIG_NAME, Context.MODE_PRIVATE)
                .getString(DEBUG_MODE, "");

        try {
            if (!TextUtils.isEmpty(levelProperty)) {
                // parseBoolean is true only for "true" in any letter case, so a stored "1" or
                // "yes" gives false, and the manifest is then not consulted.
                debug = Boolean.parseBoolean(levelProperty);
                // Uses Log.e directly so the chosen mode is visible whatever the flags say.
                Log.e(TAG, "debug mode:" + debug);
            } else {
                String pkgName = context.getPackageName();

                ApplicationInfo appInfo = context
                        .getPackageManager()
                        .getApplicationInfo(
                                pkgName,
                                PackageManager.GET_META_DATA);

                if (appInfo != null && appInfo.metaData != null) {
                    // Bundle.getBoolean returns false when "debugLog" is absent or not a boolean.
                    debug = appInfo.metaData.getBoolean("debugLog");
                } else {
                    // Reached only when the app declares no meta-data at all; a manifest with
                    // other meta-data but no "debugLog" falls through to false without this
                    // message.
                    Log.e(TAG, "no meta-data 'debugLog' set, please check your AndroidManifest.xml");
                }

            }
        } catch (PackageManager.NameNotFoundException e) {
            // debug keeps its initial false, so only warnings and errors stay enabled.
            Log.e(TAG, "no debug log");
        }

        // info always mirrors debug; there is no separate switch for it.
        FOXLog.debug = debug;
        FOXLog.info = debug;
    }

    public static void w(String tag, String message) {
        if (warning) {
            Log.w(tag, message);
        }
    }

    public static void w(String tag, String message, Throwable t) {
        if (warning) {
            Log.w(tag, message, t);
        }
    }
}
