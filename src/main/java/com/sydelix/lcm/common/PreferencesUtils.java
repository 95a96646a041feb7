/*
 * Reads and writes app settings in a private SharedPreferences file named "lcm_" plus the package
 * name. Each method fetches that file from the stored Context again, and each setter commits
 * synchronously. Getters fall back to fixed defaults when a key is absent: false for booleans, 0
 * for ints, null for strings and string sets. String sets use the native set API on Honeycomb and
 * later, and a JSON array string on older releases; getCommonStringSet reads back the matching
 * form. The named accessors keep a download path, a download URL and an unfinished-task flag under
 * fixed keys.
 */
package com.sydelix.lcm.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class PreferencesUtils {
	
	/**
	 * SharedPreferences名称
	 */
	private String PREFS_NAME;
	
	/**
	 * 存储上下文
	 */
	private Context context;
	
	
	/** 
	 * 上次下载包路径
	 */
	private static final String UTASK_SPATH = "utask_spath";
	
	/**
	 * 上次下载包Url
	 */
	private static final String UTASK_URL = "utask_url";
	
	/**
	 * 未完成下载任务标记
	 */
	private static final String UNFINISHED_FLAG = "unfinished_flag";
	
	/**
	 * 追踪SharedPreferences文件名
	 */
	public static final String SP_ERROR_TRACK_PREF = "lcm_track";
	
	/**
	 * 未发送购买通知key
	 */
	public static final String SP_NOTIFY_ERROR_PURCHASES = "lcm_notify_error_purchases";
	
	
	
	public PreferencesUtils(Context context){
		this.context = context;
		// For package "com.foo.game" the file is "lcm_com.foo.game".
		this.PREFS_NAME = "lcm_" + context.getPackageName();
	}
	
	/**
	 * A missing key reads as false, the same as a stored false.
	 */
	public boolean getCommonBoolean(String key) {
		SharedPreferences setting = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		return setting.getBoolean(key, false);
	}

	/**
	 * Absent keys read as 0; use the overload below when 0 is a meaningful stored value.
	 */
	public int getCommonInt(String key) {
		SharedPreferences setting = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		return setting.getInt(key, 0);
	}
	
	public int getCommonInt(String key, int defValue) {
		SharedPreferences setting = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		return setting.getInt(key, defValue);
	}

	public String getCommonString(String key) {
		SharedPreferences setting = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// Null means the key was never set, or was set to null.
		return setting.getString(key, null);
	}

	public Set<String> getCommonStringSet(String key) {
		SharedPreferences setting = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
        Set<String> ret;
        // getStringSet exists from API 11, so only these releases use the native set form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ret = setting.getStringSet(key, null);
        } else {
            // Older releases read the JSON form written by setCommonStringSet. For example, the
            // text ["a","b"] becomes {a, b}; an empty or missing value gives null.
            ret = null;
            String json = setting.getString(key, null);
            try {
                if (!TextUtils.isEmpty(json)) {
                    JSONArray a = new JSONArray(json);
                    ret = new HashSet<String>();
                    if (a != null) {
                        for (int i = 0; i < a.length(); i++) {
                            ret.add(a.getString(i));
                        }
                    }
                }
            } catch (JSONException e) {
                // A malformed string fails in the JSONArray constructor and the method returns
                // null. A failure while reading elements returns the set filled so far.
                e.printStackTrace();
            }
        }
        return ret;
	}

	public String getCommonString(String key, String defValue) {
		SharedPreferences setting = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		return setting.getString(key, defValue);
	}

	public void setCommonBoolean(String key, boolean b) {
		SharedPreferences setting = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor sPrefToWrite = setting.edit();
		sPrefToWrite.putBoolean(key, b);
		// commit writes to disk before returning; its success result is ignored here.
		sPrefToWrite.commit();
	}

	public void setCommonInt(String key, int i) {
		SharedPreferences setting = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor sPrefToWrite = setting.edit();
		sPrefToWrite.putInt(key, i);
		sPrefToWrite.commit();
	}

	public void setCommonString(String key, String str) {
		SharedPreferences setting = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor sPrefToWrite = setting.edit();
		sPrefToWrite.putString(key, str);
		sPrefToWrite.commit();
	}

    /**
     * The lint warning is suppressed because putStringSet is reached only under the API check
     * below.
     */
    @SuppressLint("NewApi")
    public void setCommonStringSet(String key, Set<String> val) {
        SharedPreferences setting = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor sPrefToWrite = setting.edit();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            sPrefToWrite.putStringSet(key, val);
        } else {
            // Elements are written in the set's iteration order; reading them back into a HashSet
            // restores the same contents.
            JSONArray a = new JSONArray(val);
            sPrefToWrite.putString(key, a.toString());
        }

        sPrefToWrite.commit();
    }

	/**
	 * 获得下载到本地的路径
	 */
	public String getUTaskSPath() {

		SharedPreferences setting = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// Null until setUTaskSPath has stored a path.
		return setting.getString(UTASK_SPATH, null);
	}
	
	/**
	 * 保存下载到本地的路径
	 * @param spath
	 */
	public void setUTaskSPath(String spath) {

		SharedPreferences setting = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor sPrefToWrite = setting.edit();
		sPrefToWrite.putString(UTASK_SPATH, spath);
		sPrefToWrite.commit();
	}
	
	
	/**
	 * 获得上次下载任务URL
	 */
	public String getUTaskUrl() {

		SharedPreferences setting = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// Null when no URL has been saved.
		return setting.getString(UTASK_URL, null);
	}
	
	
	/**
	 * 保存本次待下载任务URL
	 * @param url
	 */
	public void setUTaskUrl(String url) {

		SharedPreferences setting = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor sPrefToWrite = setting.edit();
		sPrefToWrite.putString(UTASK_URL, url);
		sPrefToWrite.commit();
	}
	
	/**
	 * 检测是否包含未完成下载任务
	 */
	public boolean getUnfinishedTaskFlag() {
		SharedPreferences setting = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		// A missing flag means no unfinished task.
		return setting.getBoolean(UNFINISHED_FLAG, false);
	}
	
	/**
	 * 保存或删除未完成任务标记
	 * @param flag
	 */
	public void setUnfinishedTaskFlag(boolean flag){
		SharedPreferences setting = context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor sPrefToWrite = setting.edit();
		sPrefToWrite.putBoolean(UNFINISHED_FLAG, flag);
		// Written synchronously, so a following getUnfinishedTaskFlag sees the new value.
		sPrefToWrite.commit();
		
	}
}
