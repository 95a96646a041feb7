// Stand-in for the Yunva voice SDK's entry point: the outside service is not rebuilt. It keeps
// and logs the app id it is started with.
package com.yunva.im.sdk.lib;

import android.app.Application;
import android.util.Log;

public class YvLoginInit {
    public static String appId;

    public static void initApplicationOnCreate(Application application, String appId) {
        YvLoginInit.appId = appId;
        Log.i("YvLoginInit", "initApplicationOnCreate appId=" + appId);
    }
}
