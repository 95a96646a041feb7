/*
 * File-system helpers for Unity: app and shared-storage paths, recursive deletion under shared
 * storage, a MediaStore cleanup, and free space in megabytes. Paths on external storage are
 * returned only when its state is MEDIA_MOUNTED, and an empty string otherwise. getFreeSpace
 * prefers external storage and falls back to the data partition, using -1 as the "unavailable"
 * signal between the two.
 */
package com.talvirio.reachability;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;

import java.io.File;

public class StorageUtil 
{
	public static String getInternalFilesPath()
	{
		Context context = UnityPlayer.currentActivity.getApplicationContext();
		File file = context.getFilesDir();
		return file.getPath();
	}
	
	/**
	 * Returns "" when storage is not mounted or getExternalFilesDir returns null, so callers must
	 * test for an empty string.
	 */
	public static String getExternalFilesPath()
	{
		String dir = "";
		String state = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(state))
		{
			Context context = UnityPlayer.currentActivity.getApplicationContext();
			File file = context.getExternalFilesDir(null);
			if(file != null)
				dir = file.getPath();
		}
		return dir;
	}
	
	public static String getExternalStorageDirectory()
	{
		String dir = "";
		String state = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(state))
		{
			dir = Environment.getExternalStorageDirectory().getPath();
		}
		return dir;
	}
	
	public static String getPackageName()
	{
		Context context = UnityPlayer.currentActivity.getApplicationContext();
		return context.getPackageName();
	}
	
	public static void deletePath(String path)
	{
		String state = Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(state))
		{
			// path is appended directly to the storage root, so it needs a leading slash:
			// "/Game/cache" becomes "<root>/Game/cache".
			File file = new File(Environment.getExternalStorageDirectory().getPath() + path);
			if(file.exists())
			{
				deleteFile(file);
			}
		}
	}
	
	/**
	 * Depth-first: children are removed before their directory, because File.delete fails on a
	 * non-empty directory. Results of delete are ignored.
	 */
	public static void deleteFile(File dir)
	{
		if (!dir.exists())
		{
			return;
		}
		if(dir.isFile())
		{
			dir.delete();
			return;
		}
		if (dir.isDirectory())
		{
			File[] files = dir.listFiles();
			for(int i = 0; i < files.length; i++)
			{
				deleteFile(files[i]);
			}
			dir.delete();
		}
	}
	
	public static void deleteMediaStoreVideoInfo(Activity activity)
	{
		// Removes video MediaStore rows whose _data path contains "/werec.tv". Files on disk are
		// not touched.
		activity.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data like '%/werec.tv%'", null);
	}
	
	static final long MEGA_BYTES = 1024 * 1024;
	
	/**
	 * Integer division truncates: 5,368,709,120 bytes gives 5120, and 1,572,863 bytes gives 1.
	 */
	public static long getFreeSpace()
	{
		long freeSpace = getSDCardFreeSpaceInBytes();
		if(freeSpace == -1)
		{
			freeSpace = getSystemFreeSpaceInBytes();
		}

		freeSpace = freeSpace / MEGA_BYTES;
		return freeSpace;
	}	
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	static long getSDCardFreeSpaceInBytes()
	{
		// -1 marks unmounted storage, which makes getFreeSpace fall back to the data partition.
		long freeSpace = -1;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
			{
				freeSpace = stat.getAvailableBytes();
			}
			else
			{
				// The long cast happens before multiplying: 2,000,000 blocks × 4096 bytes =
				// 8,192,000,000, which would overflow an int.
				freeSpace = stat.getAvailableBlocks() * (long)stat.getBlockSize();
			}
		}
		return freeSpace;
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	static long getSystemFreeSpaceInBytes()
	{
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		
		long freeSpace = 0;
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			freeSpace = stat.getAvailableBytes();
		}
		else
		{
			freeSpace = stat.getAvailableBlocks() * (long)stat.getBlockSize();
		}
		
		return freeSpace;
	}
}
