// Stand-in for the reader engine's PopupWindow: the layer a popup panel lives in, over the page.
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class PopupWindow extends LinearLayout {
	private final Activity myActivity;

	// Covers the root with its content at the bottom, so a tap on the page above reaches it too.
	// Hidden until shown.
	public PopupWindow(Activity activity, RelativeLayout root) {
		super(activity);
		myActivity = activity;
		setOrientation(VERTICAL);
		setGravity(Gravity.BOTTOM);
		setClickable(true);
		setVisibility(GONE);
		root.addView(this, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public Activity getActivity() {
		return myActivity;
	}
}
