// Stand-in for the reader engine's UIUtil: shows an error message.
package org.geometerplus.android.util;

import android.app.Activity;
import android.widget.Toast;

import org.geometerplus.zlibrary.core.resources.ZLResource;

public final class UIUtil {
	private UIUtil() {
	}

	public static void showErrorMessage(Activity activity, String resourceKey) {
		Toast.makeText(activity, ZLResource.resource(resourceKey).getValue(), Toast.LENGTH_SHORT).show();
	}
}
