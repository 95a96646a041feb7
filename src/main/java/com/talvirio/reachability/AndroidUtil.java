/*
 * Static helpers called from Unity that read the device locale, detect a non-standard screen shape
 * and open the system share sheet. Each helper reaches the platform through
 * UnityPlayer.currentActivity. GetHeteromorphismScreenWidth combines a package-manager feature
 * flag with hasProperty, a reflective probe that treats any failure as "no".
 */
package com.talvirio.reachability;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.Locale;

public class AndroidUtil 
{
	/**
	 * Returns the country code of the default Locale, which is an empty string when the locale has
	 * no country.
	 */
	public static String GetCountry()
	{
		Locale locale = Locale.getDefault();
		return locale.getCountry();
	}
	static final int VIVO_HAS_HEROMORPHISM_FEATURE = 32;
	static final int VIVO_HETEROMORPHISM_WIDTH = 160;
	
	static final int OPPO_HETEROMORPHISM_WIDTH = 160;
	/**
	 * Returns 160 when either check reports the shaped screen, otherwise 0. Both cases use the
	 * same width constant.
	 */
	public static float GetHeteromorphismScreenWidth()
    {

    	if(UnityPlayer.currentActivity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism") || hasProperty(VIVO_HAS_HEROMORPHISM_FEATURE))
    	{
    		return OPPO_HETEROMORPHISM_WIDTH;
    	}
    	
        return 0;
    }
	/**
	 * Runs on the UI thread because it starts an activity. eventCatalog and evnetLabel are not
	 * read here.
	 */
	public static void Share(final String title, final String desc, final String url, final String eventCatalog, final String evnetLabel)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				Intent chooseIntent = Intent.createChooser(share, title);
				
				// On API 21 and later the text is desc plus url. The replacement extras keyed by
				// that package give that one target app only the url. Older versions send only the
				// url.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
					share.putExtra(Intent.EXTRA_TEXT, desc + " " + url);
					
					Bundle bundle = new Bundle();
					bundle.putString(Intent.EXTRA_TEXT, url);
					
					Bundle faceBookBundle = new Bundle();
					faceBookBundle.putBundle("com.facebook.katana", bundle);
					chooseIntent.putExtra(Intent.EXTRA_REPLACEMENT_EXTRAS, faceBookBundle);
				}
				else
				{
					share.putExtra(Intent.EXTRA_TEXT, url);
				}
				
				// NEW_TASK lets the chooser start from whatever context currentActivity holds.
				chooseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				UnityPlayer.currentActivity.startActivity(chooseIntent);
			}
		});
	}
	
	/**
	 * Looks up android.util.FtFeature.isFeatureSupport(int) by reflection. A missing class or
	 * method, a failed invoke, or a null result unboxed into a boolean all land in the catch and
	 * yield false.
	 */
	public static boolean hasProperty(int properity)
    {
        boolean hasProperty = false;
        try
        {
	        Class<?> clazz = Class.forName("android.util.FtFeature");
	        Method method = clazz.getMethod("isFeatureSupport", int.class);
	        if (null != method)
	        {
	            hasProperty = (Boolean)method.invoke(null, properity);
	        }
        }
        catch(Exception e)
        {
        	hasProperty = false;
        }
        return hasProperty;
    }
}
