/*
 * Gates Android logging for the MAT ad provider code behind static per-level switches. Each d, i,
 * w and e overload calls the matching android.util.Log method only when its flag is true.
 * init(Context) chooses the shared debug/info setting. It first reads "lcm_debug_mode" from the
 * private preferences file named by DEBUG_CONFIG_NAME; when that is empty or missing, it reads the
 * boolean meta-data "debugLog" from the app's own manifest. Before init runs, only w and e produce
 * output, and the state lives in unsynchronized static fields.
 */
package com.sydelix.lcm.advertisementprovider.mat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

public class MATAPLog {
    private static final String TAG = MATAPLog.class.getSimpleName();

    /**
     * Setting DEBUG_MODE in this preferences file to "true" or "false" takes priority over the
     * manifest flag at the next init.
     */
    public static final String DEBUG_CONFIG_NAME = "dena_lcm_debug_log.cfg";
    public static final String DEBUG_MODE = "lcm_debug_mode";

    // If the debug variable is set to be false, MATAPLog.d will do nothing
    private static boolean debug = false;

    // If the warning variable is set to be false, MATAPLog.w will do nothing
    private static boolean warning = true;

    // If the error variable is set to be false, MATAPLog.e will do nothing
    private static boolean error = true;

    // If the info variable is set to be false, MATAPLog.i will do
    // nothing
    private static boolean info = false;


    /**
     * Silent unless init has enabled debug.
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
     * error is never changed after class load, so e messages always pass through.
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
     * Builds the result in a local and assigns it at the end, so a repeated call can also turn
     * logging off.
     */
    public static void init(Context context) {
        boolean debug = false;
        String levelProperty = context
                .getSharedPreferences(DEBUG_CONFIG_NAME, Context.MODE_PRIVATE)
                .getString(DEBUG_MODE, "");

        try {
            if (!TextUtils.isEmpty(levelProperty)) {
                // Only "true", in any case, gives true; a value such as "on" turns logging off and
                // skips the manifest lookup.
                debug = Boolean.parseBoolean(levelProperty);
                // Logged through Log.e directly, bypassing this class's flags.
                Log.e(TAG, "debug mode:" + debug);
            } else {
                String pkgName = context.getPackageName();

                ApplicationInfo appInfo = context
                        .getPackageManager()
                        .getApplicationInfo(
                                pkgName,
                                PackageManager.GET_META_DATA);

                if (appInfo != null && appInfo.metaData != null) {
                    // getBoolean yields false when the key is missing or holds another type.
                    debug = appInfo.metaData.getBoolean("debugLog");
                } else {
                    // Shown only when the app has no meta-data bundle at all, not when just
                    // "debugLog" is missing.
                    Log.e(TAG, "no meta-data 'debugLog' set, please check your AndroidManifest.xml");
                }

            }
        } catch (PackageManager.NameNotFoundException e) {
            // Leaves debug false; warnings and errors are still written.
            Log.e(TAG, "no debug log");
        }

        MATAPLog.debug = debug;
        // info is tied to debug; both turn on or off together.
        MATAPLog.info = debug;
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
