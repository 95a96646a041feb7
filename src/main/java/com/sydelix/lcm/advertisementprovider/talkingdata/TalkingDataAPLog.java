/*
 * Filters Android log output for the TalkingData ad provider code through static level switches.
 * The d, i, w and e overloads each check their own flag and, if it is set, hand the tag, message
 * and optional throwable to the same-named android.util.Log call. init(Context) decides debug and
 * info together: a non-empty "lcm_debug_mode" string in the private "dena_lcm_debug_log.cfg"
 * preferences wins; otherwise the manifest meta-data "debugLog" decides. Before any init call,
 * debug and info output are suppressed, and warnings and errors are written. The switches are
 * static and unsynchronized, so one init affects every caller.
 */
package com.sydelix.lcm.advertisementprovider.talkingdata;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

public class TalkingDataAPLog {
    private static final String TAG = TalkingDataAPLog.class.getSimpleName();

    /**
     * A "true" or "false" string stored under DEBUG_MODE here overrides the manifest value the
     * next time init runs.
     */
    public static final String DEBUG_CONFIG_NAME = "dena_lcm_debug_log.cfg";
    public static final String DEBUG_MODE = "lcm_debug_mode";

    // If the debug variable is set to be false, TalkingDataAPLog.d will do nothing
    private static boolean debug = false;

    // If the warning variable is set to be false, TalkingDataAPLog.w will do nothing
    private static boolean warning = true;

    // If the error variable is set to be false, TalkingDataAPLog.e will do nothing
    private static boolean error = true;

    // If the info variable is set to be false, TalkingDataAPLog.i will do
    // nothing
    private static boolean info = false;


    /**
     * Does nothing until init sets debug.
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
     * error stays true because nothing in this class assigns it, so errors are always logged.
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
     * The result starts as false and is written to both flags at the end, so calling init again
     * can also disable logging.
     */
    public static void init(Context context) {
        boolean debug = false;
        String levelProperty = context
                .getSharedPreferences(DEBUG_CONFIG_NAME, Context.MODE_PRIVATE)
                .getString(DEBUG_MODE, "");

        try {
            if (!TextUtils.isEmpty(levelProperty)) {
                // parseBoolean accepts only "true", ignoring case; any other non-empty text gives
                // false without falling back to the manifest.
                debug = Boolean.parseBoolean(levelProperty);
                // Reported with Log.e so the mode shows regardless of this class's flags.
                Log.e(TAG, "debug mode:" + debug);
            } else {
                String pkgName = context.getPackageName();

                ApplicationInfo appInfo = context
                        .getPackageManager()
                        .getApplicationInfo(
                                pkgName,
                                PackageManager.GET_META_DATA);

                if (appInfo != null && appInfo.metaData != null) {
                    // Returns false if "debugLog" is absent or not stored as a boolean.
                    debug = appInfo.metaData.getBoolean("debugLog");
                } else {
                    // Printed only when the manifest carries no meta-data bundle; a missing
                    // "debugLog" key among other meta-data yields false silently.
                    Log.e(TAG, "no meta-data 'debugLog' set, please check your AndroidManifest.xml");
                }

            }
        } catch (PackageManager.NameNotFoundException e) {
            // The package lookup failed, so debug remains false.
            Log.e(TAG, "no debug log");
        }

        TalkingDataAPLog.debug = debug;
        // info is not configured on its own; it copies debug.
        TalkingDataAPLog.info = debug;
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
