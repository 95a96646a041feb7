/*
 * Sets up the Facebook SDK and its app-event logging for an activity. init takes the app ID from
 * the manifest meta-data and falls back to advParams.appid in the given JSON only when that lookup
 * yields null. It then sets the ID, initialises the SDK with the application context and activates
 * app events. onPause and onResume deactivate and reactivate event logging; trackEvent only logs.
 */
package com.sydelix.lcm.advertisementprovider.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import org.json.JSONObject;

/**
 * Wrap Facebook API.
 */
public class FacebookAdProvider {

    private static final String TAG = FacebookAdProvider.class.getSimpleName();

    /**
     * Manifest meta-data key checked before the server-provided app ID.
     */
    private static final String FACEBOOK_APP_ID = "com.facebook.sdk.ApplicationId";

    private boolean mSandbox;

    /**
     * Initialises the shared static FacebookAPLog flags from this activity's preferences or
     * manifest.
     */
    public FacebookAdProvider(Activity activity, boolean isSandbox) {
        FacebookAPLog.init(activity);
        FacebookAPLog.i(TAG, "Instantiate " + TAG + ". sandbox=" + isSandbox);
        mSandbox = isSandbox;
    }

    /**
     * Initialize facebook sdk
     *
     * @param appID Application's ID
     */
    private void facebookInit(Context context, String appID) {
        FacebookAPLog.d(TAG, "facebookInit(). appID=" + appID);
        // The SDK is initialized with the given id and the application context before app events
        // are activated.
        FacebookSdk.setApplicationId(appID);
        FacebookSdk.sdkInitialize(context.getApplicationContext());
        // Passes the app ID explicitly along with the given context.
        AppEventsLogger.activateApp(context, appID);
    }

    /**
     * Returns null when the package lookup fails or the manifest has no meta-data or no
     * "com.facebook.sdk.ApplicationId" entry.
     */
    private String getFacebookAppID(Activity activity) {
        String appID = null;
        try {
            Bundle metaData = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                // Bundle.getString returns null when the key is absent or its value is not a
                // String, which also sends init to the server fallback.
                appID = metaData.getString(FACEBOOK_APP_ID);
            }
        } catch (PackageManager.NameNotFoundException e) {
            FacebookAPLog.e(TAG, "Get meta-data named \"" + FACEBOOK_APP_ID + "\" failed.", e);
        }
        FacebookAPLog.d(TAG, "Get facebook appID from meda-data. appID=" + appID);
        return appID;
    }

    /**
     * Initialize with the appID from meta-data, or the one passed from server if none is set.
     */
    public void init(Activity activity, JSONObject json) {
        FacebookAPLog.i(TAG, "init(). json=" + json);
        if (activity == null || json == null) {
            throw new IllegalArgumentException("activity & json can not be null");
        }
        String appID = getFacebookAppID(activity);
        // Only null triggers the fallback; an empty string read from the meta-data is kept.
        if (appID == null) {
            FacebookAPLog.w(TAG, "Get facebook appID from meta-data failed, use appID passed from server instead.");
            JSONObject advParams = json.optJSONObject("advParams");
            // A missing "appid" becomes "" through optString and is still passed to facebookInit.
            appID = advParams.optString("appid");
        }
        facebookInit(activity, appID);
        FacebookAPLog.i(TAG, "FacebookAdProvider initiate done.");
    }

    /**
     * Pairs with onResume: deactivateApp here and activateApp there bracket each foreground period
     * for app-event logging.
     */
    public void onPause(Activity activity) {
        FacebookAPLog.i(TAG, "onPause");
        AppEventsLogger.deactivateApp(activity);
    }

    public void onResume(Activity activity) {
        FacebookAPLog.i(TAG, "onResume");
        AppEventsLogger.activateApp(activity);
    }

    /**
     * Events are not forwarded to Facebook; they are only logged, and only when info logging is
     * on.
     */
    public void trackEvent(Activity activity, String event, JSONObject json) {
        FacebookAPLog.i(TAG, "trackEvent event=" + event + "  json=" + json);
    }
}
