/*
 * Gates Android logging behind static level flags for the Facebook provider: warnings and errors
 * log from the start, while debug and info are off until init enables them together. init reads
 * the same preference file and key as AppsFlyerAPLog, so one stored value drives both classes.
 * Only when that string is missing or empty does it fall back to the manifest's boolean "debugLog"
 * meta-data. Because the flags are static, one init call sets the level for every caller of this
 * class.
 */
package com.sydelix.lcm.advertisementprovider.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

public class FacebookAPLog {
    private static final String TAG = FacebookAPLog.class.getSimpleName();

    /**
     * Only init changes debug and info, always to the same value; warning and error are never
     * reassigned.
     */
    private static boolean debug = false;

    private static boolean warning = true;

    private static boolean error = true;

    private static boolean info = false;

    /**
     * shared preference name of debug config file.
     */
    public static final String DEBUG_CONFIG_NAME = "dena_lcm_debug_log.cfg";

    /**
     * shared preference item to control whether debug mode is opened
     */
    public static final String DEBUG_MODE = "lcm_debug_mode";

    public static void d(String tag, String msg) {
        if(debug){
            Log.d(tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {
        if(debug){
            Log.d(tag, msg, tr);
        }
    }

    public static void e(String tag, String msg) {
        if(error){
            Log.e(tag, msg);
        }
    }


    public static void e(String tag, String msg, Throwable tr) {
        if(error){
            Log.e(tag, msg, tr);
        }
    }

    public static void i(String tag, String msg) {
        if(info){
            Log.i(tag, msg);
        }
    }


    public static void i(String tag, String msg, Throwable tr) {
        if(info){
            Log.i(tag, msg, tr);
        }
    }

    /**
     * Example: a stored preference of "false" keeps debug and info off even if the manifest says
     * true, since the manifest is read only when the preference is empty.
     */
    public static void init(Context context){
        boolean isDebug = false;
        SharedPreferences sp = context.getSharedPreferences(DEBUG_CONFIG_NAME, Context.MODE_PRIVATE);
        String debugValue = sp.getString(DEBUG_MODE, "");
        try {
            //if debug shared preference exist, only it can decide debug mode.
            if(!TextUtils.isEmpty(debugValue)){
                isDebug = Boolean.parseBoolean(debugValue);
                // Written with Log.e directly, so the chosen mode is reported whatever the level
                // flags are.
                Log.e(TAG, "debug mode:"+isDebug);
            }else {
                //set debugLog in AndroidManifest.xml
                //<meta-data android:name="debugLog" android:value="true"//false/>
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if(ai != null && ai.metaData!= null){
                    // Bundle.getBoolean returns false when the "debugLog" key is absent.
                    isDebug = ai.metaData.getBoolean("debugLog");
                }else{
                    Log.e(TAG,"no meta-data 'debugLog' set, please check your AndroidManifest.xml");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // isDebug stays false here, so a failed package lookup switches debug and info off.
            Log.e(TAG,"no debug log");
        }
        // Assigned after the try block so every path, including the failure path, sets both flags.
        debug = isDebug;
        info = isDebug;
    }

    public static void w(String tag, String msg) {
        if(warning){
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if(warning){
            Log.w(tag, msg, tr);
        }
    }
}
