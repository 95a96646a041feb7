/*
 * Routes the Tapjoy ad provider code's log calls to android.util.Log, subject to static per-level
 * flags. Each overload of d, i, w and e tests its flag before forwarding. init(Context) sets debug
 * and info to a single value. It takes that value from the "lcm_debug_mode" preference when the
 * entry is non-empty, and otherwise from the "debugLog" boolean in the application's manifest
 * meta-data. Without an init call, only warnings and errors get through. The static,
 * unsynchronized flags are shared by all callers.
 */
package com.sydelix.lcm.advertisementprovider.tapjoy;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

public class TapjoyAPLog {
    private static final String TAG = TapjoyAPLog.class.getSimpleName();

    /**
     * A value under DEBUG_MODE in this preferences file replaces the manifest flag at the next
     * init.
     */
    public static final String DEBUG_CONFIG_NAME = "dena_lcm_debug_log.cfg";
    public static final String DEBUG_MODE = "lcm_debug_mode";

    // If the debug variable is set to be false, TapjoyAPLog.d will do nothing
    private static boolean debug = false;

    // If the warning variable is set to be false, TapjoyAPLog.w will do nothing
    private static boolean warning = true;

    // If the error variable is set to be false, TapjoyAPLog.e will do nothing
    private static boolean error = true;

    // If the info variable is set to be false, TapjoyAPLog.i will do
    // nothing
    private static boolean info = false;


    /**
     * No output until init has turned debug on.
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
     * Nothing here reassigns error, so e always logs.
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
     * Recomputes from a false default each time, so a second call can switch debug output back
     * off.
     */
    public static void init(Context context) {
        boolean debug = false;
        String levelProperty = context
                .getSharedPreferences(DEBUG_CONFIG_NAME, Context.MODE_PRIVATE)
                .getString(DEBUG_MODE, "");

        try {
            if (!TextUtils.isEmpty(levelProperty)) {
                // Any non-empty text other than "true" (case-insensitive) gives false, and the
                // manifest is then skipped.
                debug = Boolean.parseBoolean(levelProperty);
                // Direct Log.e call, not subject to the error flag.
                Log.e(TAG, "debug mode:" + debug);
            } else {
                String pkgName = context.getPackageName();

                ApplicationInfo appInfo = context
                        .getPackageManager()
                        .getApplicationInfo(
                                pkgName,
                                PackageManager.GET_META_DATA);

                if (appInfo != null && appInfo.metaData != null) {
                    // False when "debugLog" is missing or has a non-boolean type.
                    debug = appInfo.metaData.getBoolean("debugLog");
                } else {
                    // Only when no meta-data exists at all; a manifest without "debugLog" but with
                    // other entries falls back to false silently.
                    Log.e(TAG, "no meta-data 'debugLog' set, please check your AndroidManifest.xml");
                }

            }
        } catch (PackageManager.NameNotFoundException e) {
            // Lookup of the own package failed; debug stays false.
            Log.e(TAG, "no debug log");
        }

        TapjoyAPLog.debug = debug;
        // info follows debug rather than having its own setting.
        TapjoyAPLog.info = debug;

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
