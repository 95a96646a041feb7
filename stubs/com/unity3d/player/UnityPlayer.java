// Stand-in for the Unity engine's player: the engine is not rebuilt here. It keeps the activity
// that Unity runs in and logs each message sent to a Unity script as object.method(message).
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String object, String method, String message) {
        Log.i("Unity", object + "." + method + "(" + message + ")");
    }
}
