/*
 * Runs the whole start-up path once and prints what Unity receives. The launcher's permission flow
 * runs first. Then the game activity is built from the intent the launcher actually started.
 * Finally Init, Login and ReqBalance are called.
 */
package com.lormetra.bleach.lcm;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.sdk.common.SDKManager;
import com.sydelix.lcm.sdk.permission.PermissionDefaultDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: launches the game as the host does, answers the permission prompt as a user would,
 * then does Unity's part once and prints every message sent to Unity.
 * Run with `mvn -q test -Dtest=StartExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() {
        // No setUp runs here, so the example puts the device on Wi-Fi itself.
        GameBridgeTest.onWifi();
        AppActivity launcher = Robolectric.buildActivity(AppActivity.class).setup().get();
        PermissionDefaultDialog.getInstance().findViewById(launcher.getResources()
                .getIdentifier("permission_dialog_btn", "id", launcher.getPackageName())).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // The result array is sized from the recorded request and filled with grants, so it fits
        // however many permissions were asked for.
        int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);

        Intent game = shadowOf(launcher).getNextStartedActivity();
        // Building MainActivity from the launcher's own intent carries over whatever that intent
        // holds.
        Robolectric.buildActivity(MainActivity.class, game).setup();
        Thread.setDefaultUncaughtExceptionHandler(null);

        SDKManager.getInstance().Init();
        SDKManager.getInstance().Login("{}");
        SDKManager.getInstance().ReqBalance();
        // Messages print in the order they were logged, each with the "SDK_Object." prefix put
        // back.
        for (String message : GameBridgeTest.unity()) {
            System.out.println("UnitySendMessage SDK_Object." + message);
        }
    }
}
