/*
 * Gives one lazily created, process-wide instance that answers two connectivity questions through
 * a ConnectivityManager taken from the first Context passed in.
 */
package com.sydelix.lcm.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
	
	/**
	 * volatile makes the double-checked locking in getInstance publish a fully built instance.
	 */
	private volatile static NetworkUtils mInstance;
	private static ConnectivityManager sConnectivityManager;
	
	private NetworkUtils(Context context) {
		// Set once, by the first getInstance call; the Context passed to later calls is ignored.
		sConnectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	
	public static NetworkUtils getInstance(Context context){
		if (mInstance == null) {
			synchronized (NetworkUtils.class) {
				if (mInstance == null) {
					mInstance = new NetworkUtils(context);
				}
			}	
		}
		return mInstance;
	}
	
	public boolean isOnline() {
		NetworkInfo networkInfo = sConnectivityManager.getActiveNetworkInfo();
		// False when there is no active network or it is not connected yet.
		return (networkInfo != null && networkInfo.isConnected());
	}

	public boolean isWifiAvailable() {
		NetworkInfo networkInfo = sConnectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// Checks the Wi-Fi network alone, whether or not it is the active one.
		return (networkInfo != null && networkInfo.isConnected());
	}
}
