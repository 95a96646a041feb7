/*
 * Checks that the ad provider's init starts the Facebook SDK with the app id from the manifest
 * meta-data. It also checks that the server's appid is used once that meta-data is gone. Pause and
 * resume must reach the SDK as app deactivation and activation, which awaitLog finds by polling
 * Robolectric's log. Init must reject a null activity or null parameters.
 */
package com.sydelix.lcm.advertisementprovider.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FacebookAdProviderTest {

    @Test
    public void initTakesTheManifestAppIdAndPauseResumeDeactivateAndActivate() throws Exception {
        FacebookSdk.setFacebookDomain("invalid"); // no request leaves this machine
        // Debug mode and the APP_EVENTS behaviour make the SDK write its app events to the log
        // that awaitLog searches.
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FacebookAdProvider provider = new FacebookAdProvider(activity, false);

        // The manifest's id wins over the "999" given in advParams.
        provider.init(activity, new JSONObject("{\"advParams\":{\"appid\":\"999\"}}"));
        assertTrue(FacebookSdk.isInitialized());
        assertEquals("1234567890123456", FacebookSdk.getApplicationId());
        awaitLog("\"fb_mobile_activate_app\"");

        // The SDK notes a second pause or resume in a row: the first one changed the state.
        provider.onPause(activity);
        provider.onPause(activity);
        awaitLog("Suspend for inactive app");
        provider.onResume(activity);
        provider.onResume(activity);
        awaitLog("Resume for active app");

        // With no meta-data in the manifest, the server's app id is used.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData = null;
        provider.init(activity, new JSONObject("{\"advParams\":{\"appid\":\"999\"}}"));
        assertEquals("999", FacebookSdk.getApplicationId());
    }

    @Test
    public void initRefusesNullArguments() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FacebookAdProvider provider = new FacebookAdProvider(activity, false);
        // Each row leaves out one of the two arguments.
        for (Object[] args : new Object[][]{{null, new JSONObject()}, {activity, null}}) {
            try {
                provider.init((Activity) args[0], (JSONObject) args[1]);
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    // App events are handled on the SDK's own background thread.
    private static void awaitLog(String text) throws InterruptedException {
        // Up to 200 polls, 50 ms apart, give the SDK about ten seconds; the first log line that
        // contains the text ends the wait.
        for (int i = 0; i < 200; i++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.msg.contains(text)) return;
            }
            Thread.sleep(50);
        }
        fail("not logged: " + text);
    }
}
