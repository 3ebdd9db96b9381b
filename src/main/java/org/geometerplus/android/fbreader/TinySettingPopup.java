/*
 * Concrete quick-settings popup. createControlPanel inflates the panel layout into a PopupWindow
 * once per activity and runs the base-class initialisers, and runTinySetting toggles the popup on
 * and off. While the window exists, update syncs the page slider and percentage text with the text
 * view unless the user is dragging. mShow makes show_ and hide_ act only on a real change, and any
 * touch release on the window hides it.
 */
package org.geometerplus.android.fbreader;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.branerio.koob9d2ecba7a3c9810f57fc42c7800c34db.R;

import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.text.view.ZLTextView;

final class TinySettingPopup extends TinySettingBase implements View.OnTouchListener {
	static final String ID = "TinySettingPopup";

	TinySettingPopup(FBReaderApp fbreader) {
		super(fbreader);
	}

	/**
	 * Shows the popup when there is no window or the window is gone, clearing the drag flag first;
	 * otherwise hides it.
	 */
	public void runTinySetting() {
		if (myWindow == null || myWindow.getVisibility() == View.GONE) {
			myIsInProgress = false;
			initPosition();
			Application.showPopup(ID);
		} else {
			hide_();
		}
	}

	public String getId() {
		return ID;
	}

	@Override
	protected void show_() {
		if (!mShow) {
			mShow = true;
			super.show_();
			if (myWindow != null) {
				setupTinySetting(myWindow);
			}
		}
	}

	protected void update() {
		if (!myIsInProgress && myWindow != null) {
			setupTinySetting(myWindow);
		}
	}

	@Override
	protected void hide_() {
		if (mShow) {
			mShow = false;
			super.hide_();
		}
	}

	public void createControlPanel(FBReader activity, RelativeLayout root) {
		// Rebuilds the window only when there is none or the activity has changed, so the views
		// and listeners belong to the current activity. It finishes with the position tab
		// selected.
		if (myWindow == null || activity != myWindow.getActivity()) {
			myWindow = new PopupWindow(activity , root);
			myWindow.setOnTouchListener(this);
			mRootlayout = activity.getLayoutInflater().inflate(R.layout.tiny_setting_panel, myWindow, false);
			myWindow.addView(mRootlayout);
			initPanelView();
			initDisplayView();
			initPositionView();
			changeTheme(mColorProfile);
			setupPanel(ibPanelPos);
		}
	}

	private void setupTinySetting(PopupWindow panel) {
		final ZLTextView textView = getReader().getTextView();
		final ZLTextView.PagePosition pagePosition = textView.pagePosition();
		// Touches the slider only when its max or progress differ from the page position. Slider
		// values are zero-based: a 120-page book at page 30 gives max 119, progress 29 and
		// 2900/119 = 24%. Math.max keeps the divisor at 1 for a one-page book, whose max is 0.
		if (!(sbPosition.getMax() == (pagePosition.Total - 1) && sbPosition
				.getProgress() == (pagePosition.Current - 1))) {
			sbPosition.setMax(pagePosition.Total - 1);
			sbPosition.setProgress(pagePosition.Current - 1);
			tvPosition.setText(renderProgressText((sbPosition.getProgress() * 100)
					/ Math.max(sbPosition.getMax(), 1)));
		}
	}

	private String makeProgressText(int page, int pagesNumber) {
		final StringBuilder builder = new StringBuilder();
		builder.append(page);
		builder.append("/");
		builder.append(pagesNumber);
		final TOCTree tocElement = getReader().getCurrentTOCElement();
		if (tocElement != null) {
			builder.append("  ");
			builder.append(tocElement.getText());
		}
		return builder.toString();
	}

	// 隐藏弹出窗口
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			ZLibrary.Instance().getPixelHeight();
			if (mShow) {
				this.hide_();
			}
		}
		return false;
	}

}
