/*
 * Drives the game's Android side under Robolectric and checks what it reports to the SDK and to
 * Unity: the launcher's permission prompt, the game activity's lifecycle, and the bridge calls on
 * the SDKManager singleton. Unity traffic is read back from log lines tagged "Unity" that start
 * with "SDK_Object.". unity() turns those lines into "Method(args)" strings, and last() narrows
 * them to the argument text of one method's latest call. The bridge tests start the game with
 * startGame() and call Init() before any other bridge call. Every test begins on a connected Wi-Fi
 * network.
 */
package com.lormetra.bleach.lcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.sdk.common.SDKManager;
import com.sydelix.lcm.common.NetworkUtils;
import com.sydelix.lcm.sdk.LCMSDK;
import com.sydelix.lcm.sdk.permission.PermissionDefaultDialog;
import com.sydelix.lcm.sdk.user.User;
import com.sydelix.lcm.tracking.lib.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {
    /**
     * These are the three permissions the launcher asks for; granting all of them up front lets it
     * start the game without a prompt.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};

    @Before
    public void setUp() {
        // NetworkUtils keeps the first context it was given: let it take this test's.
        ReflectionHelpers.setStaticField(NetworkUtils.class, "mInstance", null);
        onWifi();
    }

    public static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, true);
        // The type name is set by reflection so that getTypeName() on this info reports WIFI.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    public static MainActivity startGame() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The default uncaught-exception handler belongs to the whole process, so anything
        // installed there while the activity is built would outlast this test; it is reset to
        // none.
        Thread.setDefaultUncaughtExceptionHandler(null);
        return activity;
    }

    static List<String> unity() {
        // Messages keep the order they were logged in, with the prefix cut off, so
        // "SDK_Object.OnLogoInit(5)" becomes "OnLogoInit(5)".
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            if (item.msg.startsWith("SDK_Object.")) {
                messages.add(item.msg.substring("SDK_Object.".length()));
            }
        }
        return messages;
    }

    static String last(String method) {
        String found = null;
        for (String message : unity()) {
            // Matching on the name plus "(" stops a method from matching a longer name that merely
            // starts with it; each later match replaces the earlier one.
            if (message.startsWith(method + "(")) {
                // This cuts off the name, the open parenthesis and the final character. For
                // "OnLogoInit(5)" and "OnLogoInit" it is substring(11, 12), which gives "5". A
                // call with no arguments gives "", and no call at all leaves null.
                found = message.substring(method.length() + 1, message.length() - 1);
            }
        }
        return found;
    }

    @Test
    public void launchExplainsAsksForMissingPermissionsThenStartsTheGame() {
        AppActivity launcher = Robolectric.buildActivity(AppActivity.class).setup().get();
        PermissionDefaultDialog dialog = PermissionDefaultDialog.getInstance();
        // Before asking Android for anything, the launcher shows the shared explanation dialog,
        // and it starts no activity yet.
        assertTrue(dialog.isShowing());
        TextView title = dialog.findViewById(launcher.getResources().getIdentifier("permission_dialog_title", "id", launcher.getPackageName()));
        assertEquals("權限提示", title.getText().toString());
        assertNull(shadowOf(launcher).getNextStartedActivity());

        dialog.findViewById(launcher.getResources().getIdentifier("permission_dialog_btn", "id", launcher.getPackageName())).performClick();
        // Idling the main looper runs whatever the click queued, so a permission request is on
        // record before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        String[] asked = shadowOf(launcher).getLastRequestedPermission().requestedPermissions;
        assertEquals(3, asked.length);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Robolectric only records the request. The test therefore grants the permissions to the
        // application and delivers the result itself, using the recorded request code.
        launcher.onRequestPermissionsResult(shadowOf(launcher).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Once all three are granted, the launcher starts MainActivity and finishes itself.
        assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void launchWithEverythingGrantedAsksNothing() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        AppActivity launcher = Robolectric.buildActivity(AppActivity.class).setup().get();
        // With every permission already held, the launcher neither shows the dialog nor asks, and
        // goes straight to the game.
        assertFalse(PermissionDefaultDialog.getInstance().isShowing());
        assertNull(shadowOf(launcher).getLastRequestedPermission());
        assertEquals(MainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gameScreenForwardsItsLifecycleToTheSdk() {
        // setup() runs create, start and resume, and pause, stop and restart follow.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().restart().get();
        Thread.setDefaultUncaughtExceptionHandler(null);
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LCMSDK")) {
            calls.add(item.msg);
        }
        // Only these four callbacks may log under the LCMSDK tag, and in this order, so create and
        // start must log nothing there.
        assertEquals(List.of("resume", "pause", "onStop", "onRestart"), calls);
    }

    @Test
    public void initAndLoginTellUnityTheDeviceAndTheUser() throws Exception {
        MainActivity activity = startGame();
        SDKManager.getInstance().Init();
        List<String> messages = unity();
        assertTrue(messages.get(0).startsWith("OnDeviceInfo("));
        JSONObject user = new JSONObject(last("OnUserChanged"));
        // OnUserChanged carries the activity's user id and token, plus fixed channel values.
        assertEquals(activity.mUser.getUserId(), user.getString("uid"));
        assertEquals(activity.strTorken, user.getString("token"));
        assertEquals("GOOGLE", user.getString("channellabel"));
        assertEquals("pf_dena", user.getString("channelid"));
        // The token carries the user's lid.
        assertEquals(activity.mUser.getUserId(), SystemUtils.getLid(RuntimeEnvironment.getApplication()));

        // Login with an empty JSON argument re-sends the same user object as OnLoginSuccess; both
        // sides go through JSONObject.toString() before they are compared.
        SDKManager.getInstance().Login("{}");
        assertEquals(user.toString(), new JSONObject(last("OnLoginSuccess")).toString());
    }

    @Test
    public void initOfflineShowsTheRetryDialog() {
        MainActivity activity = startGame();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network leaves the device with no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        SDKManager.getInstance().Init();
        AlertDialog retry = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // When offline, Init shows a retry dialog instead of reporting a user.
        assertEquals("連接網絡失敗，是否重試 ?", shadowOf(retry).getMessage().toString());
        assertNull(last("OnUserChanged"));

        onWifi();
        // Back online, the positive button retries: the dialog closes and the user is reported.
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(retry.isShowing());
        assertTrue(last("OnUserChanged").contains("GOOGLE"));

        shadowOf(cm).setActiveNetworkInfo(null);
        // LCMSDK.init is called directly with the SDK's own handler, to bring up the dialog a
        // second time while offline.
        LCMSDK.init(activity, LCMSDK.getEventHandler());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button gives up and finishes the game activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logoutClearsTheUserAndLogsInAfresh() throws Exception {
        MainActivity activity = startGame();
        SDKManager.getInstance().Init();
        String firstUid = new JSONObject(last("OnUserChanged")).getString("uid");
        // Clearing the log drops Init's messages, so the first message read next is the one Logout
        // sends.
        ShadowLog.clear();
        SDKManager.getInstance().Logout();
        List<String> messages = unity();
        assertEquals("OnLogout()", messages.get(0));
        String secondUid = new JSONObject(last("OnUserChanged")).getString("uid");
        // Logout logs in afresh and gets a different uid, which both the manager's account id and
        // the activity's user then report.
        assertNotEquals(firstUid, secondUid);
        assertEquals(secondUid, SDKManager.getInstance().GetAccountId());
        assertEquals(secondUid, activity.mUser.getUserId());
    }

    @Test
    public void quitFinishesForGoogleAndLeavesOtherStoresToUnity() {
        MainActivity activity = startGame();
        SDKManager.getInstance().Init();
        // Replacing the manager's user with one built here makes QuitGame send
        // OnNo3rdExiterProvide with no arguments instead of OnQuitGame, and the activity keeps
        // running.
        SDKManager.getInstance().mUser = new User(7, "");
        SDKManager.getInstance().QuitGame();
        assertEquals("", last("OnNo3rdExiterProvide"));
        assertNull(last("OnQuitGame"));
        assertFalse(activity.isFinishing());

        // Login followed by Logout brings a fresh login from the SDK. After that, QuitGame sends
        // OnQuitGame, finishes the activity and leaves the SDK menu bar hidden.
        SDKManager.getInstance().Login("{}");
        SDKManager.getInstance().Logout();
        SDKManager.getInstance().QuitGame();
        assertEquals("", last("OnQuitGame"));
        assertTrue(activity.isFinishing());
        assertFalse(LCMSDK.isMenubarShown());
    }

    @Test
    public void balanceGoesToUnity() {
        startGame();
        SDKManager.getInstance().Init();
        SDKManager.getInstance().ReqBalance();
        // Before any update the reported balance is "0"; UpdateBalance forwards its text
        // unchanged.
        assertEquals("0", last("UpdateNewBalance"));
        SDKManager.getInstance().UpdateBalance("120");
        assertEquals("120", last("UpdateNewBalance"));
    }

    @Test
    public void roleInfoReachesTheSdkForKnownTypesOnly() throws Exception {
        startGame();
        SDKManager.getInstance().Init();
        // Every value arrives as a string, and type "2" is the case that reaches the SDK.
        JSONObject role = new JSONObject("{\"type\":\"2\",\"playerid\":\"p1\",\"playername\":\"Ichigo\","
                + "\"playerlevel\":\"12\",\"serverid\":\"s1\",\"servername\":\"Soul\",\"gangname\":\"\","
                + "\"viplevel\":\"3\",\"soulnum\":\"50\",\"rolecreatetime\":\"1700000000\"}");
        SDKManager.getInstance().SendRoleInfo(role.toString());
        // The SDK holds what it was given as JSON text under the "CreateRole" key of its extras.
        JSONObject sent = new JSONObject(LCMSDK.getExtras().get("CreateRole"));
        assertEquals("p1", sent.getString("roleId"));
        assertEquals("Ichigo", sent.getString("roleName"));
        // Keys are renamed, for example playerid to roleId and serverid to zoneId, and the level
        // and creation time become numbers.
        assertEquals(12, sent.getLong("roleLevel"));
        assertEquals(1700000000L, sent.getLong("createRoleTime"));
        assertEquals("s1", sent.getString("zoneId"));
        assertEquals("Soul", sent.getString("zoneName"));
        // An empty gang name is replaced by this fixed text.
        assertEquals("无", sent.getString("partyName"));
        assertEquals(3, sent.getInt("vip"));
        assertEquals(50, sent.getInt("balance"));

        LCMSDK.getExtras().clear();
        // put changes role in place, so only the type differs here; type "3" sends nothing.
        SDKManager.getInstance().SendRoleInfo(role.put("type", "3").toString());
        assertTrue(LCMSDK.getExtras().isEmpty());
        // Text that is not JSON sends nothing and ends with an error logged under the "Bleach"
        // tag.
        SDKManager.getInstance().SendRoleInfo("{not json");
        assertTrue(LCMSDK.getExtras().isEmpty());
        assertEquals("SendRoleInfo: error", ShadowLog.getLogsForTag("Bleach").get(ShadowLog.getLogsForTag("Bleach").size() - 1).msg);
    }

    @Test
    public void smallBridgeCallsReachUnity() {
        startGame();
        SDKManager.getInstance().Init();
        assertEquals("1.0.1", SDKManager.getInstance().getAppVersionName());
        assertEquals("pf_dena", SDKManager.getInstance().GetChannelLabel());
        SDKManager.getInstance().StartUnityLogo("5");
        SDKManager.getInstance().OnOtherPlayerLoginGameError();
        SDKManager.getInstance().OnLoginFailed();
        // Each of these three calls reaches Unity as one message. StartUnityLogo passes its
        // argument through, and the other two send no arguments.
        assertEquals("5", last("OnLogoInit"));
        assertEquals("", last("OnOtherPlayerLoginGame"));
        assertEquals("", last("OnLoginFailed"));
    }
}
