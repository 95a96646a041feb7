// Stand-in for the LCM platform SDK's application class (the platform is a sign-in and billing
// service, not rebuilt here). It hands out the stand-in's access token and first-link state.
package com.sydelix.lcm;

import android.app.Application;

import com.sydelix.lcm.sdk.LCMSDK;

public class LCMApplication extends Application {

    public String getAccessToken() {
        return LCMSDK.getAccessToken();
    }

    /**
     * True until the current user has linked or loaded a social account.
     */
    public boolean isFirstToLinkOrLoad() {
        return !LCMSDK.isLinked(this);
    }
}
