/*
 * Static helpers for the activities: the device's Android ID, the mapping from a cover url to its
 * file under GlobalConfig.VERSION_IMAGE_DIR, starters for the activities imported above, and a
 * connectivity check. The path helpers chain together. getImageFileFullPathFromUrl trims and
 * escapes the url with getImageFileName, then adds the folder and the .azg extension.
 */
package com.branerio.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.branerio.activity.BookTOCActivity;
import com.branerio.activity.BookmarkActivity;
import com.branerio.activity.DetailSettingActivity;
import com.branerio.activity.MoreBookActivity;

import java.io.File;

import org.geometerplus.android.fbreader.FBReaderApplication;

public class GlobalFunction
{
	public static String getDeviceId()
	{
		// Reads through FBReaderApplication.mContext, so that context must be set before this is
		// called.
		return Settings.Secure.getString(FBReaderApplication.mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * The url made fit for a file name. It ends right after the number of its "time=N" part, which
	 * ImageCache reads as the image's version; characters a file name can't hold become '_'.
	 */
	public static String getImageFileName(String url)
	{
		String name = url;
		int start = url.indexOf("time=");
		if (start >= 0)
		{
			int end = start + "time=".length();
			// Stops at the first non-digit, so "time=" followed by no digit keeps just "time=".
			while (end < url.length() && Character.isDigit(url.charAt(end)))
			{
				end++;
			}
			name = url.substring(0, end);
		}
		// The class covers backslash, slash, colon, star, question mark, double quote, angle
		// brackets, pipe and ampersand.
		return name.replaceAll("[\\\\/:*?\"<>|&]", "_");
	}

	public static String getImageFileFullPath(String filename)
	{
		return GlobalConfig.VERSION_IMAGE_DIR + File.separator + filename + ".azg";
	}

	public static String getImageFileFullPathFromUrl(String url)
	{
		return getImageFileFullPath(getImageFileName(url));
	}

	public static void startTOCActivity(Activity activity)
	{
		startActivity(activity, BookTOCActivity.class);
	}

	public static void startBookmarkActivity(Activity activity)
	{
		startActivity(activity, BookmarkActivity.class);
	}

	public static void startDetailSettingActivity(Activity activity)
	{
		startActivity(activity, DetailSettingActivity.class);
	}

	/**
	 * fromBack is passed as the boolean extra INTENT_MOREBOOK.
	 */
	public static void startMoreBookActivity(Activity activity, boolean fromBack)
	{
		Intent intent = new Intent(activity, MoreBookActivity.class);
		intent.putExtra("INTENT_MOREBOOK", fromBack);
		activity.startActivity(intent);
	}

	public static void startActivity(Activity activity, Class<?> cls)
	{
		activity.startActivity(new Intent(activity, cls));
	}

	public static boolean isNetConnect(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which counts as not
		// connected.
		return info != null && info.isConnected();
	}
}
