package com.sydelix.lcm.sdk.tools;

import android.content.Context;

import com.sydelix.lcm.common.PreferencesUtils;

/**
 * The debug screen's settings (CONFIG_ENV, CONFIG_SANDBOX, CONFIG_APP_VERSION), kept in the SDK's
 * common preference file.
 */
public class LCMToolsSpUtil extends PreferencesUtils {

    public LCMToolsSpUtil(Context context) {
        super(context);
    }
}
