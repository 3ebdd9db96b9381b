// Stand-in for the reader engine's Paths: where the reader keeps its files.
package org.geometerplus.fbreader;

import java.io.File;

import org.geometerplus.android.fbreader.FBReaderApplication;

public final class Paths {
	private Paths() {
	}

	// A folder in the app's files, made if missing.
	public static String bookCacheDirectory() {
		final File directory = new File(FBReaderApplication.mContext.getFilesDir(), "books");
		directory.mkdirs();
		return directory.getPath();
	}
}
