/*
 * Lazily creates a shared helper that starts the Yunva IM SDK for the current Unity activity's
 * application, using a fixed app id.
 */
package com.talvirio.util;

import com.unity3d.player.UnityPlayer;
import com.yunva.im.sdk.lib.YvLoginInit;

public class YunvaUtil {

	static YunvaUtil instance;
	public static YunvaUtil getInstance() {
		if (instance == null)
			instance = new YunvaUtil();
		return instance;
	}
	
	final String APPID = "YOUR_YUNVA_APP_ID";
	
	public void init() {
		// UnityPlayer.currentActivity must already be set when this runs.
		YvLoginInit.initApplicationOnCreate(UnityPlayer.currentActivity.getApplication(), APPID);
	}
}
