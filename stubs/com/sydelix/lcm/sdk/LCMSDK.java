// Stand-in for the LCM platform SDK's entry point (the platform's sign-in, billing and
// announcement services are not rebuilt here). It keeps the users signed in on this device in a
// preference file, signs one in with a JWT-shaped token, and delivers each callback that the game
// handles from its input.
package com.sydelix.lcm.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sydelix.lcm.common.NetworkUtils;
import com.sydelix.lcm.sdk.activation.LCMActivation;
import com.sydelix.lcm.sdk.announcement.LCMAnnouncement;
import com.sydelix.lcm.sdk.bank.VCBundle;
import com.sydelix.lcm.sdk.permission.PermissionDefaultDialog;
import com.sydelix.lcm.sdk.update.LCMUpdater;
import com.sydelix.lcm.sdk.user.IdBean;
import com.sydelix.lcm.sdk.user.User;
import com.sydelix.lcm.tracking.lib.utils.SystemUtils;
import com.sydelix.lcm.util.VolleyLog;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class LCMSDK {
    public interface EventHandler {
        void onLoginComplete(String accessToken, User user);

        void onInitComplete(LCMInitializer initializer);

        void onLogoutComplete(String msg);

        void onQuitComplete(String msg);

        void onRemoteMessage(String message, String extras);

        void onUpdate(LCMUpdater updater);

        void onSessionError(LCMError error);

        void onSessionUpdate(String accessToken, User user);

        void onAnnouncement(LCMAnnouncement announcement);

        void onActivation(LCMActivation activation);
    }

    public interface OnGetAllUserIdsComplete {
        void onComplete(List<IdBean> idBeans, LCMError lcmError);
    }

    public interface OnSwitchUserComplete {
        void onComplete(User oldUser, User newUser, String type, LCMError error);
    }

    public interface OnResetUserComplete {
        void onComplete(User oldUser, User newUser, String type, LCMError error);
    }

    public interface OnRealNameListener {
        void onComplete(String result, LCMError lcmError);
    }

    public interface OnRepayListener {
        void onComplete(String transactionId, JSONObject orderInfoJSONObject);

        void onError(int errorCode, String errorMsg);
    }

    public interface OnRegisterPermissionListener {
        void onRegisterPermissionsComplete(String... permissionRequested);
    }

    private static final String TAG = "LCMSDK";
    private static final String USERS_PREF = "lcm_stand_in_users";
    private static final String CURRENT_LID = "current_lid";
    private static final String USER_LIDS = "user_lids";
    private static final int REQUEST_PERMISSIONS = 1001;

    private static Activity sActivity;
    private static EventHandler sEventHandler;
    private static User sCurrentUser;
    private static String sAccessToken;
    private static boolean sMenubarShown;
    private static boolean sNeedRealName;
    private static LCMError sRealNameAnswer;
    private static final Map<String, String> sExtras = new LinkedHashMap<>();
    private static PermissionDefaultDialog sPermissionDialog;
    private static OnRegisterPermissionListener sPermissionListener;

    public static void init(Activity activity, EventHandler eventHandler) {
        sActivity = activity;
        sEventHandler = eventHandler;
        VolleyLog.init(activity);
        LCMError error = NetworkUtils.getInstance(activity).isOnline() ? null
                : new LCMError(null, "network is unavailable");
        eventHandler.onInitComplete(new LCMInitializer(error));
    }

    public static Activity getLCMActivity() {
        return sActivity;
    }

    /**
     * The handler given to init: the platform reports session errors and announcements through it.
     */
    public static EventHandler getEventHandler() {
        return sEventHandler;
    }

    public static String getAccessToken() {
        return sAccessToken;
    }

    /**
     * Signs the current user of this device in, or a new user when none is signed in.
     */
    public static void login() {
        long lid = prefs().getLong(CURRENT_LID, 0);
        if (lid == 0) {
            lid = addUser();
        }
        signIn(lid);
        sEventHandler.onLoginComplete(sAccessToken, sCurrentUser);
    }

    public static void logout() {
        prefs().edit().remove(CURRENT_LID).commit();
        sCurrentUser = null;
        sAccessToken = null;
        sEventHandler.onLogoutComplete("logout");
    }

    public static void quit() {
        sEventHandler.onQuitComplete("quit");
    }

    public static void checkAnnouncement() {
        String message = LCMAnnouncement.takeWaiting();
        LCMError error = message == null
                ? new LCMError(LCMError.ErrorType.ANNOUNCEMENT_NONE_ERROR, "no announcement") : null;
        sEventHandler.onAnnouncement(new LCMAnnouncement(sActivity, message, error));
    }

    /**
     * Answers on the main looper, later, as the platform's network answer comes.
     */
    public static void getAllUserIds(Activity activity, final OnGetAllUserIdsComplete callback) {
        long current = prefs().getLong(CURRENT_LID, 0);
        final List<IdBean> idBeans = new ArrayList<>();
        for (long lid : userLids()) {
            idBeans.add(new IdBean(lid, lid == current ? 1 : 0));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(idBeans, null);
            }
        });
    }

    public static void switchUser(Activity activity, String lid, OnSwitchUserComplete callback) {
        User oldUser = sCurrentUser;
        signIn(Long.parseLong(lid));
        callback.onComplete(oldUser, sCurrentUser, "switch", null);
    }

    public static void resetUser(Activity activity, OnResetUserComplete callback) {
        User oldUser = sCurrentUser;
        signIn(addUser());
        callback.onComplete(oldUser, sCurrentUser, "reset", null);
    }

    public static boolean isLinked(Context context) {
        return sCurrentUser != null && prefs().getBoolean("linked_" + sCurrentUser.getUserId(), false);
    }

    public static void setLinked(Context context, long lid) {
        prefs().edit().putBoolean("linked_" + lid, true).commit();
    }

    private static SharedPreferences prefs() {
        return sActivity.getSharedPreferences(USERS_PREF, Context.MODE_PRIVATE);
    }

    private static List<Long> userLids() {
        List<Long> lids = new ArrayList<>();
        for (String lid : prefs().getString(USER_LIDS, "").split(",")) {
            if (!lid.isEmpty()) {
                lids.add(Long.parseLong(lid));
            }
        }
        return lids;
    }

    private static long addUser() {
        List<Long> lids = userLids();
        long lid = lids.isEmpty() ? 100001 : lids.get(lids.size() - 1) + 1;
        String joined = prefs().getString(USER_LIDS, "");
        prefs().edit().putString(USER_LIDS, joined.isEmpty() ? "" + lid : joined + "," + lid).commit();
        return lid;
    }

    private static void signIn(long lid) {
        prefs().edit().putLong(CURRENT_LID, lid).commit();
        sCurrentUser = new User(lid, SystemUtils.getStoreType(sActivity));
        String header = base64Url("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String payload = base64Url(("{\"lid\":" + lid + ",\"iat\":" + System.currentTimeMillis() / 1000 + "}")
                .getBytes(StandardCharsets.UTF_8));
        try {
            byte[] signature = MessageDigest.getInstance("SHA-256")
                    .digest((header + "." + payload).getBytes(StandardCharsets.UTF_8));
            sAccessToken = header + "." + payload + "." + base64Url(signature);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64Url(byte[] bytes) {
        return android.util.Base64.encodeToString(bytes,
                android.util.Base64.URL_SAFE | android.util.Base64.NO_PADDING | android.util.Base64.NO_WRAP);
    }

    public static boolean getDebugMode() {
        return Boolean.parseBoolean(sActivity.getSharedPreferences(VolleyLog.DEBUG_CONFIG_NAME, Context.MODE_PRIVATE)
                .getString(VolleyLog.DEBUG_MODE, "false"));
    }

    public static void setDebugMode(boolean debugMode) {
        sActivity.getSharedPreferences(VolleyLog.DEBUG_CONFIG_NAME, Context.MODE_PRIVATE).edit()
                .putString(VolleyLog.DEBUG_MODE, String.valueOf(debugMode)).commit();
        VolleyLog.init(sActivity);
    }

    public static void showMenubar(Activity activity) {
        sMenubarShown = true;
    }

    public static void showMenubar(Activity activity, int position) {
        sMenubarShown = true;
    }

    public static void hideMenubar(Activity activity) {
        sMenubarShown = false;
    }

    public static boolean isMenubarShown() {
        return sMenubarShown;
    }

    public static void setExtra(String key, String value) {
        sExtras.put(key, value);
        Log.i(TAG, "setExtra " + key + ": " + value);
    }

    public static Map<String, String> getExtras() {
        return sExtras;
    }

    /**
     * For a test's own call only: whether real-name registration is needed, and what the check
     * answers.
     */
    public static void setRealNameAuth(boolean needRealName, LCMError answer) {
        sNeedRealName = needRealName;
        sRealNameAnswer = answer;
    }

    public static boolean isUserNeedRealNameRegister(Activity activity) {
        return sNeedRealName;
    }

    public static void doRealNameAuth(Activity activity, OnRealNameListener listener) {
        listener.onComplete(sRealNameAnswer == null ? "verified" : null, sRealNameAnswer);
    }

    /**
     * Purchases complete at once here, so no order is ever waiting to be recovered.
     */
    public static void recover(Activity activity, List<VCBundle> bundleList, OnRepayListener listener) {
        listener.onError(0, "no pending order");
    }

    public static void showAccount(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Account")
                .setMessage(sCurrentUser == null ? "not signed in" : sCurrentUser.toString())
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * Opens the customer-service screen, whose chat talks to the server the manifest's
     * lcm.cs.domain names.
     */
    public static void showCS(Activity activity) {
        activity.startActivity(new Intent(activity, LCMCustomerServiceActivity.class));
    }

    public static void initPermissionDescriptionDialog(Activity activity, String title, String message, String button) {
        sPermissionDialog = PermissionDefaultDialog.create(activity, title, message, button);
    }

    /**
     * Calls back at once when every permission is granted; else shows the description dialog and,
     * once it is dismissed, asks for the missing ones.
     */
    public static void registerPermissions(final Activity activity, HashMap<String, Boolean> permissions,
                                           OnRegisterPermissionListener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions.keySet()) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onRegisterPermissionsComplete();
            return;
        }
        sPermissionListener = listener;
        final String[] asked = missing.toArray(new String[0]);
        sPermissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                activity.requestPermissions(asked, REQUEST_PERMISSIONS);
            }
        });
        sPermissionDialog.show();
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PERMISSIONS && sPermissionListener != null) {
            OnRegisterPermissionListener listener = sPermissionListener;
            sPermissionListener = null;
            listener.onRegisterPermissionsComplete(permissions);
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode);
    }

    public static void resume(Activity activity) {
        Log.d(TAG, "resume");
    }

    public static void pause(Activity activity) {
        Log.d(TAG, "pause");
    }

    public static void onStop(Activity activity) {
        Log.d(TAG, "onStop");
    }

    public static void onRestart(Activity activity) {
        Log.d(TAG, "onRestart");
    }

    public static void onNewIntent(Activity activity, Intent intent) {
        Log.d(TAG, "onNewIntent");
    }

    public static void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy");
    }
}
