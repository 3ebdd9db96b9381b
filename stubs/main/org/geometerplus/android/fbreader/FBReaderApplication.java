// Stand-in for the reader engine's FBReaderApplication: the app object, which sets up the library at start.
package org.geometerplus.android.fbreader;

import android.app.Application;
import android.content.Context;

import org.geometerplus.zlibrary.ui.android.library.ZLAndroidLibrary;

public class FBReaderApplication extends Application {
	public static Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		new ZLAndroidLibrary(this);
	}
}
