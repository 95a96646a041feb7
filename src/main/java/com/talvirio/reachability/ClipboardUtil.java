/*
 * Copies a string to the system clipboard as plain text with an empty label. The copy is posted to
 * the Unity activity's UI thread.
 */
package com.talvirio.reachability;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

public class ClipboardUtil 
{
	public static void CopyToClipboard(final String text)
	{
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
					ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData clip = ClipData.newPlainText("", text);
					clipboard.setPrimaryClip(clip);
			}
		});
	}
}
