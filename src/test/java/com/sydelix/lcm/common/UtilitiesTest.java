/*
 * Exercises the shared helpers under Robolectric. It covers stored preferences, network state and
 * type, the loggers' debug switches, and device ids behind the phone-state permission. It also
 * covers the Unity-facing Android, clipboard, storage and YunvaUtil helpers, and the device info
 * that CommonSDKManager sends to Unity. Network and phone state are faked through the connectivity
 * and telephony shadows, and Unity messages are read from the "Unity" log tag.
 */
package com.sydelix.lcm.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.sdk.common.CommonSDKManager;
import com.sydelix.lcm.advertisementprovider.appsflyer.AppsFlyerAPLog;
import com.sydelix.lcm.advertisementprovider.facebook.FacebookAPLog;
import com.sydelix.lcm.advertisementprovider.fox.FOXLog;
import com.sydelix.lcm.advertisementprovider.mat.MATAPLog;
import com.sydelix.lcm.advertisementprovider.talkingdata.TalkingDataAPLog;
import com.sydelix.lcm.advertisementprovider.tapjoy.TapjoyAPLog;
import com.sydelix.lcm.util.VolleyLog;
import com.talvirio.reachability.AndroidUtil;
import com.talvirio.reachability.ClipboardUtil;
import com.talvirio.reachability.StorageUtil;
import com.talvirio.util.YunvaUtil;
import com.unity3d.player.UnityPlayer;
import com.yunva.im.sdk.lib.YvLoginInit;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Static helpers such as AndroidUtil.Share take no context, and Share's chooser shows up
        // on this activity, so this is the one they reach.
        UnityPlayer.currentActivity = activity;
    }

    @Test
    public void preferencesSurviveANewInstanceAndMissingKeysGiveDefaults() {
        // A second instance reads the same stored values, so the values are kept outside the
        // object.
        PreferencesUtils prefs = new PreferencesUtils(activity);
        prefs.setCommonString("s", "v");
        prefs.setCommonInt("i", 7);
        prefs.setCommonBoolean("b", true);
        prefs.setCommonStringSet("set", new HashSet<>(Arrays.asList("a", "b")));
        prefs.setUTaskUrl("http://u");

        PreferencesUtils again = new PreferencesUtils(activity);
        assertEquals("v", again.getCommonString("s"));
        assertEquals(7, again.getCommonInt("i"));
        assertTrue(again.getCommonBoolean("b"));
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), again.getCommonStringSet("set"));
        assertEquals("http://u", again.getUTaskUrl());

        // Keys that were never written give null for strings and string sets, 0 for ints and false
        // for booleans, unless a default is passed.
        assertNull(again.getCommonString("none"));
        assertEquals("d", again.getCommonString("none", "d"));
        assertEquals(0, again.getCommonInt("none"));
        assertEquals(3, again.getCommonInt("none", 3));
        assertFalse(again.getCommonBoolean("none"));
        assertNull(again.getCommonStringSet("none"));
        // The unfinished-task flag is false when it was never set.
        assertFalse(again.getUnfinishedTaskFlag());
    }

    private void setNetwork(int type, boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The last two arguments mark the info available, and connected only when asked.
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
        ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        shadowOf(cm).setActiveNetworkInfo(info);
        // The same info is registered as the Wi-Fi network only for Wi-Fi. For mobile the Wi-Fi
        // slot is emptied, so a lookup by TYPE_WIFI then finds no Wi-Fi.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                type == ConnectivityManager.TYPE_WIFI ? info : null);
    }

    @Test
    public void networkStateAndTypeFollowTheConnection() {
        // One instance serves the whole test, and each check follows the connection set just
        // before it.
        NetworkUtils net = NetworkUtils.getInstance(activity);
        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        assertTrue(net.isOnline());
        assertTrue(net.isWifiAvailable());
        assertEquals(CommonSDKManager.NETWORKTYPE_WIFI, CommonSDKManager.getNetWorkType(activity));

        setNetwork(ConnectivityManager.TYPE_MOBILE, true);
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // On a mobile connection the telephony network type decides the result: LTE is reported as
        // NETWORKTYPE_3G and EDGE as NETWORKTYPE_2G.
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        assertTrue(net.isOnline());
        assertFalse(net.isWifiAvailable());
        assertEquals(CommonSDKManager.NETWORKTYPE_3G, CommonSDKManager.getNetWorkType(activity));
        shadowOf(tm).setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        assertEquals(CommonSDKManager.NETWORKTYPE_2G, CommonSDKManager.getNetWorkType(activity));

        setNetwork(ConnectivityManager.TYPE_MOBILE, false);
        // A mobile network that is not connected counts as offline and gives NETWORKTYPE_INVALID.
        assertFalse(net.isOnline());
        assertEquals(CommonSDKManager.NETWORKTYPE_INVALID, CommonSDKManager.getNetWorkType(activity));
    }

    private boolean logged(String tag) {
        return !ShadowLog.getLogsForTag(tag).isEmpty();
    }

    /**
     * The test runs this again after changing the preference, so that each logger takes up the new
     * switch.
     */
    private void initAllLogs() {
        VolleyLog.init(activity);
        FacebookAPLog.init(activity);
        AppsFlyerAPLog.init(activity);
        FOXLog.init(activity);
        MATAPLog.init(activity);
        TalkingDataAPLog.init(activity);
        TapjoyAPLog.init(activity);
    }

    /**
     * Logs one debug or info line per logger, each under its own tag, so that logged() can check
     * each switch separately.
     */
    private void logDebugAndInfo() {
        VolleyLog.d("vd", "m");
        VolleyLog.i("vi", "m");
        FacebookAPLog.d("fb", "m");
        AppsFlyerAPLog.i("af", "m");
        FOXLog.d("fox", "m");
        MATAPLog.i("mat", "m");
        TalkingDataAPLog.d("td", "m");
        TapjoyAPLog.i("tj", "m");
    }

    @Test
    public void logSwitchesFollowThePreferenceElseTheMetaData() {
        // The manifest's debugLog meta-data is false.
        initAllLogs();
        logDebugAndInfo();
        // Error lines from VolleyLog appear even with debug off.
        VolleyLog.e("ve", "m");
        for (String tag : new String[]{"vd", "vi", "fb", "af", "fox", "mat", "td", "tj"}) {
            assertFalse(tag, logged(tag));
        }
        assertTrue(logged("ve"));

        // A DEBUG_MODE of "TRUE" in the debug preferences turns debug and info logging on for
        // every logger, overriding the false meta-data.
        activity.getSharedPreferences(VolleyLog.DEBUG_CONFIG_NAME, Context.MODE_PRIVATE).edit()
                .putString(VolleyLog.DEBUG_MODE, "TRUE").commit();
        initAllLogs();
        logDebugAndInfo();
        for (String tag : new String[]{"vd", "vi", "fb", "af", "fox", "mat", "td", "tj"}) {
            assertTrue(tag, logged(tag));
        }
    }

    @Test
    public void deviceIdsNeedThePhoneStatePermission() {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("356938035643809");
        // Without READ_PHONE_STATE both ids come back empty, and a null context gives null.
        assertEquals("", DeviceUtil.getDeviceID(activity));
        assertEquals("", DeviceUtil.getDeviceUUID(activity));
        assertNull(DeviceUtil.getDeviceID(null));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        assertEquals("356938035643809", DeviceUtil.getDeviceID(activity));
        // With the permission, the id is the telephony device id, and the UUID is 36 characters
        // long, the length of a hyphenated UUID string.
        assertEquals(36, DeviceUtil.getDeviceUUID(activity).length());
        assertEquals(1, DeviceUtil.getVersionCode(activity));
        assertEquals("1.0", DeviceUtil.getVersionName(activity));
    }

    @Test
    public void unityUtilitiesShareCopyAndReadTheDevice() {
        assertEquals(Locale.getDefault().getCountry(), AndroidUtil.GetCountry());
        assertEquals(0f, AndroidUtil.GetHeteromorphismScreenWidth(), 0f);
        shadowOf(activity.getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        // The heteromorphism width is 0 unless the package manager reports this system feature, in
        // which case it is 160.
        assertEquals(160f, AndroidUtil.GetHeteromorphismScreenWidth(), 0f);

        AndroidUtil.Share("title", "desc", "http://x", "c", "l");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Share opens a chooser whose wrapped intent joins the description and the link with one
        // space; the other three arguments do not appear in EXTRA_TEXT.
        assertEquals("desc http://x", share.getStringExtra(Intent.EXTRA_TEXT));

        ClipboardUtil.CopyToClipboard("copied");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text becomes the first item of the primary clip.
        assertEquals("copied", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        YunvaUtil.getInstance().init();
        assertEquals("YOUR_YUNVA_APP_ID", YvLoginInit.appId);
    }

    @Test
    public void storagePathsDeletionAndFreeSpace() throws Exception {
        // External storage is marked mounted before any external path is asked for.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(activity.getFilesDir().getPath(), StorageUtil.getInternalFilesPath());
        assertEquals(activity.getExternalFilesDir(null).getPath(), StorageUtil.getExternalFilesPath());
        assertEquals("com.lormetra.bleach.lcm", StorageUtil.getPackageName());

        File root = Environment.getExternalStorageDirectory();
        File file = new File(root, "one.txt");
        assertTrue(file.createNewFile());
        // deletePath takes a path under the external storage root, so "/one.txt" names
        // root/one.txt.
        StorageUtil.deletePath("/one.txt");
        assertFalse(file.exists());

        File dir = new File(root, "dir/sub");
        assertTrue(dir.mkdirs());
        assertTrue(new File(dir, "f.txt").createNewFile());
        // A directory is removed together with its contents, here a nested folder that holds a
        // file.
        StorageUtil.deletePath("/dir");
        assertFalse(new File(root, "dir").exists());

        // 768 free blocks of 4096 bytes are 3 MiB.
        ShadowStatFs.registerStats(root, 1000, 768, 768);
        // registerStats gives the total, free and available block counts for the root, and
        // getFreeSpace reports the result in whole MiB.
        assertEquals(3, StorageUtil.getFreeSpace());
    }

    @Test
    public void commonBridgeSendsDeviceInfoAndEventsToUnity() {
        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimOperatorName("Operator");
        shadowOf(tm).setNetworkCountryIso("tw");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        // Init sends the device info first, and each later call sends one message, in call order.
        CommonSDKManager manager = new CommonSDKManager();
        manager.Init();
        manager.OnLoginFailed();
        manager.OnLogout();
        manager.OnQuitGame();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        // With no location, longitude and latitude are both "0.0"; the keys come in this order,
        // with "Longtitude" spelled as shown.
        assertEquals("SDK_Object.OnDeviceInfo({\"Network\":\"WIFI\",\"TelecomOper\":\"Operator\",\"CountryCode\":\"tw\","
                + "\"Longtitude\":\"0.0\",\"Latitude\":\"0.0\"})", logs.get(0).msg);
        assertEquals("SDK_Object.OnLoginFailed()", logs.get(1).msg);
        assertEquals("SDK_Object.OnLogout()", logs.get(2).msg);
        assertEquals("SDK_Object.OnQuitGame()", logs.get(3).msg);
        assertEquals(Log.INFO, logs.get(0).type);

        Location where = new Location("gps");
        where.setLatitude(25.03);
        where.setLongitude(121.56);
        // Overriding getLastBestLocation feeds a fixed location into Init, which writes its
        // longitude and latitude as decimal strings.
        new CommonSDKManager() {
            @Override
            public Location getLastBestLocation(Context context) {
                return where;
            }
        }.Init();
        // This instance's device info is the fifth Unity message, after the four above.
        assertTrue(ShadowLog.getLogsForTag("Unity").get(4).msg.endsWith("\"Longtitude\":\"121.56\",\"Latitude\":\"25.03\"})"));
    }
}
