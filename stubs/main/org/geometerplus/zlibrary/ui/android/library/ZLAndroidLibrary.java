// Stand-in for the reader engine's ZLAndroidLibrary: the library on Android and its device options.
package org.geometerplus.zlibrary.ui.android.library;

import android.app.Application;
import android.os.Build;

import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.core.options.ZLBooleanOption;
import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;

public final class ZLAndroidLibrary extends ZLibrary {
	public final ZLBooleanOption ShowStatusBarOption = new ZLBooleanOption(false);
	// Battery percent at which the screen may turn off.
	public final ZLIntegerRangeOption BatteryLevelToTurnScreenOffOption = new ZLIntegerRangeOption(0, 100, 50);
	// Percent; 0 follows the system level.
	public final ZLIntegerRangeOption ScreenBrightnessLevelOption = new ZLIntegerRangeOption(0, 100, 0);

	private final Application myApplication;

	public ZLAndroidLibrary(Application application) {
		myApplication = application;
	}

	public boolean isKindleFire() {
		return "Amazon".equals(Build.MANUFACTURER) && Build.MODEL.startsWith("Kindle Fire");
	}

	@Override
	public int getPixelHeight() {
		return myApplication.getResources().getDisplayMetrics().heightPixels;
	}
}
