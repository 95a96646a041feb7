/*
 * Robolectric tests for the LCMTools debug screen opened from the game's MainActivity. They check
 * how its environment list, log switch, app-version buttons and user list read and write
 * LCMToolsSpUtil settings and call into LCMSDK. setUp fakes a connected Wi-Fi network, posts an
 * announcement and initialises SDKManager, and tests post another before each step that changes
 * the environment or the user. Results are read from views found by resource name, from messages
 * logged under the Unity tag, from Robolectric's latest toast and alert dialog, and from the
 * stored settings.
 */
package com.sydelix.lcm.sdk.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lormetra.bleach.lcm.MainActivity;
import com.sdk.common.SDKManager;
import com.sydelix.lcm.sdk.LCMSDK;
import com.sydelix.lcm.sdk.announcement.LCMAnnouncement;
import com.sydelix.lcm.util.VolleyLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LCMToolsTest {
    /**
     * Message the tests expect in the alert dialog LCMTools raises when a change is still pending.
     */
    private static final String NOTICE = "设置已经修改，需要重新启动应用才能生效！";
    /**
     * Toast text the tests expect when no user-change listener is set.
     */
    private static final String NOT_INTEGRATED = "该功能未接入，接入功能后重试！";

    private MainActivity main;
    private LCMToolsSpUtil sp;

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clears the JVM-wide default uncaught-exception handler once the game has started, so
        // none stays installed during the test.
        Thread.setDefaultUncaughtExceptionHandler(null);
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network; newInstance takes only the type number, so the type name
        // "WIFI" is set separately.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, true);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(wifi);
        announce();
        SDKManager.getInstance().Init();
        sp = new LCMToolsSpUtil(main);
    }

    /** A waiting announcement stops each login path at its dialog, before the first-launch page. */
    private static void announce() {
        LCMAnnouncement.post("notice");
    }

    /**
     * Each call builds a new LCMTools activity, which reads the stored settings again, and idles
     * the looper so posted setup work runs.
     */
    private LCMTools open() {
        LCMTools tools = Robolectric.buildActivity(LCMTools.class, new Intent(main, LCMTools.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return tools;
    }

    private static <T extends View> T view(LCMTools tools, String name) {
        return tools.findViewById(tools.getResources().getIdentifier(name, "id", tools.getPackageName()));
    }

    /** Each shown row as its text, with "*" when its check mark shows. */
    private static List<String> rows(LCMTools tools, String list) {
        // Only laid-out children are read, so rows scrolled out of view would be missed.
        ListView listView = view(tools, list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < listView.getChildCount(); i++) {
            View row = listView.getChildAt(i);
            rows.add(((TextView) row.findViewById(tools.getResources().getIdentifier(
                    "item_lcm_tool_listview_tv", "id", tools.getPackageName()))).getText()
                    + (row.findViewById(tools.getResources().getIdentifier("item_lcm_tool_listview_iv", "id",
                    tools.getPackageName())).getVisibility() == View.VISIBLE ? "*" : ""));
        }
        return rows;
    }

    private static void tap(LCMTools tools, String list, int position) {
        ListView listView = view(tools, list);
        // The child view and its position are passed as a real tap would pass them, then the
        // looper is idled so the click's effects land.
        listView.performItemClick(listView.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shown(LCMTools tools, String name) {
        return view(tools, name).getVisibility() == View.VISIBLE;
    }

    private static String version(LCMTools tools) {
        return ((TextView) view(tools, "lcm_env_tool_version_tv")).getText().toString();
    }

    /**
     * The newest Unity-tagged log line is the latest call the SDK made towards the game.
     */
    private static String lastUnity() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        return logs.get(logs.size() - 1).msg;
    }

    private static boolean noticeShown() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // True only when the latest alert dialog is still showing and carries the NOTICE text.
        return dialog.isShowing() && NOTICE.equals(shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void openingShowsStoredSettingsAndHidesTheMenubar() {
        // Registers a listener that does nothing, so the user rows and reset button have one to
        // call.
        LCMSDK.resetUser(main, (oldUser, newUser, type, error) -> { });
        sp.setCommonString("CONFIG_ENV", "live");
        sp.setCommonString("CONFIG_SANDBOX", "true");
        sp.setCommonString("CONFIG_APP_VERSION", "3.0");
        LCMSDK.setDebugMode(true);
        LCMSDK.showMenubar(main);

        LCMTools tools = open();
        assertFalse(LCMSDK.isMenubarShown());
        // CONFIG_ENV "live" with CONFIG_SANDBOX "true" is shown as the "sand" row being checked.
        assertEquals(List.of("stage", "live", "sand*", "dev"), rows(tools, "lcm_tool_env_listview"));
        assertEquals("appVersion: 3.0", version(tools));
        // The log switch mirrors debug mode as it stood when the screen opened.
        assertTrue(((CheckBox) view(tools, "lcm_tool_log_switch")).isChecked());
        assertEquals(List.of("100001", "100002*"), rows(tools, "lcm_tool_user_listview"));
        // Nothing has changed yet, so no changed marker shows.
        assertFalse(shown(tools, "lcm_tool_env_changed") || shown(tools, "lcm_tool_log_changed")
                || shown(tools, "lcm_tool_version_changed"));

        // Env unknown: no row checked; version not a number or missing: 1.0.
        sp.setCommonString("CONFIG_ENV", "qa");
        sp.setCommonString("CONFIG_APP_VERSION", "v2");
        tools = open();
        assertEquals(List.of("stage", "live", "sand", "dev"), rows(tools, "lcm_tool_env_listview"));
        assertEquals("appVersion: 1.0", version(tools));
        sp.setCommonString("CONFIG_APP_VERSION", null);
        // A removed version also falls back to 1.0.
        assertEquals("appVersion: 1.0", version(open()));
    }

    @Test
    public void tappingAnotherEnvStoresItAndLogsOut() {
        sp.setCommonString("CONFIG_ENV", "live");
        sp.setCommonString("CONFIG_SANDBOX", "false");
        LCMTools tools = open();
        // Row 1 is "live", the environment already stored, so tapping it stores nothing and logs
        // nobody out.
        tap(tools, "lcm_tool_env_listview", 1);
        assertFalse(shown(tools, "lcm_tool_env_changed"));
        assertEquals(0, ShadowLog.getLogsForTag("Unity").stream().filter(l -> l.msg.contains("OnLogout")).count());

        announce();
        // Tapping "sand" keeps the env "live" and sets the sandbox flag, then logs the user out.
        tap(tools, "lcm_tool_env_listview", 2);
        assertEquals(List.of("stage", "live", "sand*", "dev"), rows(tools, "lcm_tool_env_listview"));
        assertEquals("live", sp.getCommonString("CONFIG_ENV"));
        assertEquals("true", sp.getCommonString("CONFIG_SANDBOX"));
        assertTrue(shown(tools, "lcm_tool_env_changed"));
        assertTrue(ShadowLog.getLogsForTag("Unity").stream().anyMatch(l -> l.msg.equals("SDK_Object.OnLogout()")));

        // Back on the first env, the mark stays.
        announce();
        tap(tools, "lcm_tool_env_listview", 1);
        assertEquals(List.of("stage", "live*", "sand", "dev"), rows(tools, "lcm_tool_env_listview"));
        // Going back to "live" turns the sandbox flag off again.
        assertEquals("false", sp.getCommonString("CONFIG_SANDBOX"));
        assertTrue(shown(tools, "lcm_tool_env_changed"));
    }

    @Test
    public void logSwitchSetsDebugModeAtOnce() {
        LCMTools tools = open();
        CheckBox logSwitch = view(tools, "lcm_tool_log_switch");
        assertFalse(logSwitch.isChecked());
        // The switch changes debug mode immediately, not after a restart.
        logSwitch.performClick();
        assertTrue(LCMSDK.getDebugMode());
        assertTrue(shown(tools, "lcm_tool_log_changed"));
        // VolleyLog.d writes only while debug mode is on, so "on" is logged and "off" is dropped,
        // leaving one entry.
        VolleyLog.d("ToolsTest", "on");

        logSwitch.performClick();
        assertFalse(LCMSDK.getDebugMode());
        assertFalse(shown(tools, "lcm_tool_log_changed"));
        VolleyLog.d("ToolsTest", "off");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ToolsTest");
        assertEquals(1, logs.size());
        assertEquals("on", logs.get(0).msg);

        // The stored switch is read again when the game starts.
        main.getSharedPreferences(VolleyLog.DEBUG_CONFIG_NAME, Context.MODE_PRIVATE).edit()
                .putString(VolleyLog.DEBUG_MODE, "true").commit();
        // Running setUp again builds a new MainActivity and re-initialises the SDK, which reads
        // the stored switch.
        setUp();
        VolleyLog.d("ToolsTest", "restarted");
        // "restarted" is the second entry, after "on", showing debug mode came back from the
        // stored value.
        assertEquals("restarted", ShadowLog.getLogsForTag("ToolsTest").get(1).msg);
    }

    @Test
    public void versionGoesUpAndDownByOneNeverBelowOne() {
        sp.setCommonString("CONFIG_APP_VERSION", "2.0");
        LCMTools tools = open();
        // 2.0 goes down to 1.0, which is stored and marked as changed.
        view(tools, "lcm_tool_version_down").performClick();
        assertEquals("appVersion: 1.0", version(tools));
        assertEquals("1.0", sp.getCommonString("CONFIG_APP_VERSION"));
        assertTrue(shown(tools, "lcm_tool_version_changed"));
        // At 1.0 the down button leaves the version unchanged.
        view(tools, "lcm_tool_version_down").performClick();
        assertEquals("appVersion: 1.0", version(tools));

        view(tools, "lcm_tool_version_up").performClick();
        assertEquals("2.0", sp.getCommonString("CONFIG_APP_VERSION"));
        // Back at 2.0, the value the screen opened with, the changed marker hides again.
        assertFalse(shown(tools, "lcm_tool_version_changed"));
        view(tools, "lcm_tool_version_up").performClick();
        assertEquals("appVersion: 3.0", version(tools));
        assertEquals("3.0", sp.getCommonString("CONFIG_APP_VERSION"));
        assertTrue(shown(tools, "lcm_tool_version_changed"));

        // A decimal-comma locale stores a value that the next opening reads back.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            view(open(), "lcm_tool_version_up").performClick();
            // The stored value keeps a dot whatever the locale, so the next opening can parse it.
            assertEquals("4.0", sp.getCommonString("CONFIG_APP_VERSION"));
            // Only the displayed text follows the locale, so German shows a comma.
            assertEquals("appVersion: 4,0", version(open()));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void resetAndSwitchMakeTheGamesCurrentUser() {
        LCMTools tools = open();
        announce();
        // Reset makes 100002 the game's user, reports OnUserChanged to the game with its uid and
        // the current access token, shows the menubar again and closes the screen.
        view(tools, "lcm_tool_user_reset").performClick();
        assertEquals("100002", SDKManager.getInstance().mUser.getUserId());
        assertTrue(lastUnity().startsWith("SDK_Object.OnUserChanged("));
        assertTrue(lastUnity().contains("\"uid\":\"100002\",") && lastUnity().contains(LCMSDK.getAccessToken()));
        assertTrue(LCMSDK.isMenubarShown());
        assertTrue(tools.isFinishing());

        tools = open();
        // Reopening marks 100002 as the current user.
        assertEquals(List.of("100001", "100002*"), rows(tools, "lcm_tool_user_listview"));
        announce();
        // Tapping 100001 switches the game to that user in the same way.
        tap(tools, "lcm_tool_user_listview", 0);
        assertEquals("100001", SDKManager.getInstance().mUser.getUserId());
        assertTrue(lastUnity().contains("\"uid\":\"100001\",") && lastUnity().contains(LCMSDK.getAccessToken()));
        assertTrue(LCMSDK.isMenubarShown());
        assertTrue(tools.isFinishing());
    }

    @Test
    public void userRowsRefuseTheCurrentUserPendingChangesAndNoListener() {
        LCMSDK.resetUser(main, (oldUser, newUser, type, error) -> { });
        LCMTools tools = open();
        String token = LCMSDK.getAccessToken();
        int unity = ShadowLog.getLogsForTag("Unity").size();
        // Row 1 is already the current user, so it is refused with a toast.
        tap(tools, "lcm_tool_user_listview", 1);
        assertEquals("已经是当前用户了！", ShadowToast.getTextOfLatestToast());

        // Raising the version leaves a change pending, and with it pending, user actions only show
        // the notice and keep the screen open.
        view(tools, "lcm_tool_version_up").performClick();
        tap(tools, "lcm_tool_user_listview", 0);
        assertTrue(noticeShown());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        view(tools, "lcm_tool_user_reset").performClick();
        assertTrue(noticeShown());
        assertFalse(tools.isFinishing());

        // With no listener, both user actions show the NOT_INTEGRATED toast and change neither the
        // token nor the Unity log.
        LCMTools.setOnUserChangeListener(null);
        tools = open();
        tap(tools, "lcm_tool_user_listview", 0);
        assertEquals(NOT_INTEGRATED, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        view(tools, "lcm_tool_user_reset").performClick();
        assertEquals(NOT_INTEGRATED, ShadowToast.getTextOfLatestToast());
        assertEquals(token, LCMSDK.getAccessToken());
        assertEquals(unity, ShadowLog.getLogsForTag("Unity").size());
        assertFalse(tools.isFinishing());
    }

    @Test
    public void closeAndBackLeaveOnlyWithNothingChanged() {
        LCMTools tools = open();
        // With nothing changed, Close and Back both finish the screen and bring the menubar back.
        view(tools, "lcm_tool_close").performClick();
        assertTrue(tools.isFinishing());
        assertTrue(LCMSDK.isMenubarShown());
        tools = open();
        tools.onBackPressed();
        assertTrue(tools.isFinishing());
        assertTrue(LCMSDK.isMenubarShown());

        tools = open();
        ((CheckBox) view(tools, "lcm_tool_log_switch")).performClick();
        view(tools, "lcm_tool_close").performClick();
        assertTrue(noticeShown());
        // The positive button leaves the screen open, so Back raises the same notice again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        tools.onBackPressed();
        assertTrue(noticeShown());
        assertFalse(tools.isFinishing());
        assertFalse(LCMSDK.isMenubarShown());
    }
}
