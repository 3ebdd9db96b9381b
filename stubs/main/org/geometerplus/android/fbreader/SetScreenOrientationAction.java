// Stand-in for the reader engine's SetScreenOrientationAction: turns an orientation setting into the activity's.
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.content.pm.ActivityInfo;

public final class SetScreenOrientationAction {
	private SetScreenOrientationAction() {
	}

	// "landscape", "portrait", else ("system") as the device is held.
	public static void setOrientation(Activity activity, String optionValue) {
		int orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
		if ("landscape".equals(optionValue)) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		} else if ("portrait".equals(optionValue)) {
			orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
		activity.setRequestedOrientation(orientation);
	}
}
