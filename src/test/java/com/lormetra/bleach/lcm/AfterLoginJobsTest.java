/*
 * Robolectric tests of the game's login, announcement, session-error, payment and achievement
 * flows, driven through SDKManager and LCMSDK's event handler. Each test launches MainActivity on
 * a faked connected Wi-Fi network and runs the main looper so that posted work finishes. It then
 * checks the dialogs shown, the log lines under MainActivity.TAG and the Unity tag, and static
 * fakes such as Wallet and AchievementsClient. The payment tests start a local
 * PurchaseCallbackServer and read the orders it received. Because the fakes are static, tearDown
 * resets them after every test.
 */
package com.lormetra.bleach.lcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AchievementsClient;
import com.lormetra.bleach.server.PurchaseCallbackServer;
import com.sdk.common.SDKManager;
import com.sydelix.lcm.LCMApplication;
import com.sydelix.lcm.sdk.LCMError;
import com.sydelix.lcm.sdk.LCMSDK;
import com.sydelix.lcm.sdk.announcement.LCMAnnouncement;
import com.sydelix.lcm.sdk.bank.VCBundle;
import com.sydelix.lcm.sdk.bank.Wallet;
import com.sydelix.lcm.sdk.user.User;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AfterLoginJobsTest {
    /**
     * Game info passed to pay; its serverid, accountid and playerid reappear as serverId,
     * accountId and playerId in the posted order.
     */
    private static final String INFO = "{\"serverid\":\"s1\",\"accountid\":\"a3\",\"playerid\":\"p7\",\"platformid\":\"pf\"}";
    /**
     * Only the payment tests create a server; tearDown stops it when one is present.
     */
    private PurchaseCallbackServer server;

    @After
    public void tearDown() {
        Wallet.setBalance(0, 0);
        VCBundle.setStorePays(false);
        LCMSDK.setRealNameAuth(false, null);
        GoogleSignIn.setSignedInAccount(null);
        AchievementsClient.UNLOCKED.clear();
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Shared start of every test: builds and sets up the activity, makes the network look like
     * connected Wi-Fi, initialises the SDK and runs the queued main-thread work.
     */
    private static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Thread.setDefaultUncaughtExceptionHandler(null);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, true);
        // newInstance takes no type name, so it is set directly and code reading getTypeName sees
        // WIFI.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        SDKManager.getInstance().Init();
        // Without idling, dialogs posted during Init would not be shown yet.
        idle();
        return activity;
    }

    /**
     * Launches and presses Facebook on the link page, leaving the user linked, as the payment
     * tests need.
     */
    private static MainActivity linked() {
        MainActivity activity = launch();
        facebookButton(ShadowDialog.getLatestDialog()).performClick();
        idle();
        return activity;
    }

    /**
     * Finds the button by its resource name facebook in the dialog's package.
     */
    private static View facebookButton(Dialog dialog) {
        return dialog.findViewById(dialog.getContext().getResources()
                .getIdentifier("facebook", "id", dialog.getContext().getPackageName()));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts the matching lines instead of only checking for them, so tests can assert that a step
     * ran exactly once or twice.
     */
    private static int logged(String tag, String start) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            count += item.msg.startsWith(start) ? 1 : 0;
        }
        return count;
    }

    /**
     * Null when no alert dialog has been shown.
     */
    private static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void confirm() {
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Polls up to 200 times at 25 ms, about five seconds, idling the looper each round so
     * responses posted to the main thread are delivered; fails if the condition never holds.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The callback URL points at the local server's port, so the order ends up in
     * server.getOrders().
     */
    private void pay(String sku, String info) {
        SDKManager.getInstance().Pay(1, 30, sku, 1, "TWD", info, "http://127.0.0.1:" + server.getPort() + "/pay/callback");
    }

    @Test
    public void firstLaunchLinksFacebookThenNextLaunchSkipsPage() {
        MainActivity activity = launch();
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page.isShowing());
        View facebook = facebookButton(page);
        assertEquals(View.VISIBLE, facebook.getVisibility());
        // Bundles are not loaded before linking.
        assertNull(activity.vcBundleList);

        facebook.performClick();
        idle();
        // Linking closes the page, clears the first-launch flag, loads the three bundles and logs
        // one repay attempt.
        assertFalse(page.isShowing());
        assertFalse(((LCMApplication) activity.getApplication()).isFirstToLinkOrLoad());
        assertEquals(3, activity.vcBundleList.size());
        assertEquals(1, logged(MainActivity.TAG, "repay--errorCode:"));

        MainActivity next = launch();
        // The latest dialog is still the old page, so the second launch showed no new one.
        assertEquals(page, ShadowDialog.getLatestDialog());
        assertEquals(3, next.vcBundleList.size());
    }

    @Test
    public void waitingAnnouncementIsShownBeforeTheGameGoesOn() {
        LCMAnnouncement.post("server maintenance at 3:00");
        launch();
        AlertDialog announcement = alert();
        assertEquals("server maintenance at 3:00", shadowOf(announcement).getMessage());
        // The announcement is the only dialog until it is dismissed; then the link page follows as
        // the second.
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        announcement.dismiss();
        idle();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals(View.VISIBLE, facebookButton(ShadowDialog.getLatestDialog()).getVisibility());
    }

    @Test
    public void freezeAndNoGoogleAccountDialogsFinishTheActivity() {
        MainActivity activity = launch();
        LCMSDK.getEventHandler().onSessionError(new LCMError(LCMError.ErrorType.AUTH_USER_FREEZE_TEMPORARY, "frozen"));
        ShadowAlertDialog freeze = shadowOf(alert());
        assertEquals(activity.getString(activity.getResources().getIdentifier("freezing_message", "string", activity.getPackageName())),
                freeze.getTitle());
        assertEquals("您的帳號已被暫時凍結", freeze.getMessage());
        assertEquals(activity.getResources().getIdentifier("ic_launcher", "drawable", activity.getPackageName()), freeze.getIconId());
        // The activity finishes only after the positive button is pressed, not when the dialog
        // appears.
        assertFalse(activity.isFinishing());
        confirm();
        assertTrue(activity.isFinishing());

        activity = launch();
        LCMSDK.getEventHandler().onSessionError(new LCMError(LCMError.ErrorType.AUTH_USER_FREEZE_PERMANENT, "frozen"));
        assertEquals("您的帳號已被永久凍結", shadowOf(alert()).getMessage());

        activity = launch();
        LCMSDK.getEventHandler().onSessionError(new LCMError(LCMError.ErrorType.AUTH_CREDENTIAL_NO_GOOGLE_ACCOUNT, "none"));
        assertEquals("no google account", shadowOf(alert()).getTitle());
        confirm();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void credentialErrorRetriesLoginAndOtherErrorsOnlyLog() {
        MainActivity activity = launch();
        assertEquals(1, logged("Unity", "SDK_Object.OnUserChanged("));
        LCMSDK.getEventHandler().onSessionError(new LCMError(LCMError.ErrorType.AUTH_STORE_CREDENTIAL_ERROR, "bad"));
        assertEquals("賬號認證失敗，是否重試?", shadowOf(alert()).getMessage());
        confirm();
        // Confirming the retry runs login again, so the Unity user-change line appears a second
        // time.
        assertEquals(2, logged("Unity", "SDK_Object.OnUserChanged("));

        int shown = ShadowDialog.getShownDialogs().size();
        LCMSDK.getEventHandler().onSessionError(new LCMError(LCMError.ErrorType.AUTH_SESSION_OCCUPIED, "elsewhere"));
        LCMSDK.getEventHandler().onSessionError(new LCMError(null, "offline"));
        // A session-occupied error and an error with no type each log once and show no dialog; the
        // null type logs errorCode -1.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals(1, logged(MainActivity.TAG, "有另一个设备已经登录"));
        assertEquals(1, logged(MainActivity.TAG, "網絡出現異常，是否重試 errorCode: -1"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void payPostsTheOrderToTheGameServer() throws Exception {
        server = new PurchaseCallbackServer(0);
        MainActivity activity = linked();
        // The balance parts 80 and 20 are reported to Unity as 100.
        Wallet.setBalance(80, 20);
        pay("bleach.soul.60", INFO);
        assertEquals("您正準備購買 :60 Soul是否確認支付", shadowOf(alert()).getMessage());
        confirm();
        await(() -> logged(MainActivity.TAG, "spend response:") == 1);
        assertEquals(1, logged("Unity", "SDK_Object.UpdateNewBalance(100)"));
        JSONObject order = new JSONObject(server.getOrders().get(0));
        String[] want = {"productId", "bleach.soul.60", "userId", activity.mUser.getUserId(), "playerId", "p7",
                "accountId", "a3", "price", "30", "serverId", "s1", "channelLabel", "GOOGLE", "quantity_num", "1",
                "rechargeid", "30"};
        // want holds key and value pairs, and the key doubles as the failure message.
        for (int i = 0; i < want.length; i += 2) {
            assertEquals(want[i], want[i + 1], order.getString(want[i]));
        }
        // A 1 followed by seven digits.
        assertTrue(order.getString("order_id").matches("1\\d{7}"));
        // The nine checked keys plus order_id, and nothing else.
        assertEquals(10, order.length());

        Wallet.setBalance(0, 0);
        // With store payment on and no balance, the order arrives without confirm being pressed
        // and its id takes the ORDER. form.
        VCBundle.setStorePays(true);
        pay("bleach.soul.300", INFO);
        await(() -> logged(MainActivity.TAG, "spend response:") == 2);
        order = new JSONObject(server.getOrders().get(1));
        assertTrue(order.getString("order_id").startsWith("ORDER."));
        assertEquals("bleach.soul.300", order.getString("productId"));
        assertEquals(1, logged("Unity", "SDK_Object.UpdateNewBalance(300)"));
    }

    @Test
    public void payRulesUnknownSkuBadInfoUnpaidStoreAndRealName() throws Exception {
        server = new PurchaseCallbackServer(0);
        linked();
        pay("bleach.soul.1", INFO);
        pay("bleach.soul.60", "{serverid:");
        // An unknown sku and unparsable info both stop before any alert.
        assertNull(alert());

        pay("bleach.soul.60", INFO);
        // With zero balance and store payment off, the valid request ends in the no-google-account
        // alert.
        assertEquals("no google account", shadowOf(alert()).getTitle());
        alert().dismiss();

        LCMSDK.setRealNameAuth(true, new LCMError(null, "refused"));
        pay("bleach.soul.60", INFO);
        // A refusal with no error type leaves the alert closed, a skippable cancel shows it, and
        // neither one posts an order.
        assertFalse(alert().isShowing());
        LCMSDK.setRealNameAuth(true, new LCMError(LCMError.ErrorType.REAL_NAME_CANCEL_AND_CAN_SKIP, "later"));
        pay("bleach.soul.60", INFO);
        assertTrue(alert().isShowing());
        assertTrue(server.getOrders().isEmpty());
    }

    @Test
    public void showGoogleAccountShowsTheAccountDialog() {
        MainActivity activity = launch();
        SDKManager.getInstance().ShowGoogleAccount();
        assertEquals("Account", shadowOf(alert()).getTitle());
        // The account dialog's message includes the user's id.
        assertTrue(shadowOf(alert()).getMessage().toString().contains(activity.mUser.getUserId()));
    }

    @Test
    public void achievementsOnlyForGoogleStoreWithSignedInAccount() {
        MainActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);
        SDKManager.getInstance().OnShowAcheives();
        SDKManager.getInstance().OnUnlockAcheive("first_win");
        // Without a signed-in Google account, neither showing nor unlocking does anything.
        assertNull(shadow.getNextStartedActivityForResult());
        assertTrue(AchievementsClient.UNLOCKED.isEmpty());

        GoogleSignIn.setSignedInAccount(new GoogleSignInAccount());
        SDKManager.getInstance().OnShowAcheives();
        SDKManager.getInstance().OnUnlockAcheive("first_win");
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        // The achievements screen is started with request code 5001.
        assertEquals(5001, started.requestCode);
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", started.intent.getAction());
        assertEquals(List.of("first_win"), AchievementsClient.UNLOCKED);

        User google = SDKManager.getInstance().mUser;
        // Same user id but the LCM_A_CN label: neither call acts, and the original user is put
        // back before the asserts.
        SDKManager.getInstance().mUser = new User(Long.parseLong(google.getUserId()), "LCM_A_CN");
        SDKManager.getInstance().OnShowAcheives();
        SDKManager.getInstance().OnUnlockAcheive("second_win");
        SDKManager.getInstance().mUser = google;
        assertNull(shadow.getNextStartedActivityForResult());
        assertEquals(List.of("first_win"), AchievementsClient.UNLOCKED);
    }
}
