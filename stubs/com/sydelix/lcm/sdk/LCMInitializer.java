// Stand-in for the LCM platform SDK's init result (the platform is not rebuilt here).
package com.sydelix.lcm.sdk;

public class LCMInitializer {
    private final LCMError mLcmError;

    LCMInitializer(LCMError lcmError) {
        mLcmError = lcmError;
    }

    public LCMError getLcmError() {
        return mLcmError;
    }

    public void hideSplash() {
    }

    /**
     * Goes on from init to signing the user in.
     */
    public void continueProcessing() {
        LCMSDK.login();
    }
}
