package com.branerio.base;

import java.io.File;

import org.geometerplus.android.fbreader.FBReaderApplication;

/**
 * VERSION_IMAGE_DIR is made at class load, so FBReaderApplication.mContext must be set before this
 * class is first touched.
 */
public class GlobalConfig
{
	// cover images cached by ImageCache; the folder is made here because ImageCache only creates files in it
	public static String VERSION_IMAGE_DIR = makeImageDir();

	// whether the store and recommended books are offered: set from the server's answer at the reader's start
	public static boolean gcShowMoreBook = false;

	private static String makeImageDir()
	{
		File dir = new File(FBReaderApplication.mContext.getCacheDir(), "covers");
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
