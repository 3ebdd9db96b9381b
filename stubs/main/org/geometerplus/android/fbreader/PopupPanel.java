// Stand-in for the reader engine's PopupPanel: a panel shown over the page in the reader activity.
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;

public abstract class PopupPanel extends ZLApplication.PopupPanel {
	protected final FBReaderApp Application;
	// Made by createControlPanel.
	protected PopupWindow myWindow;
	// The activity of the window last shown.
	protected Activity myActivity;

	protected PopupPanel(FBReaderApp fbreader) {
		super(fbreader);
		Application = fbreader;
	}

	protected final FBReaderApp getReader() {
		return Application;
	}

	public abstract void createControlPanel(FBReader activity, RelativeLayout root);

	// Called before the panel opens; this stand-in has nothing to note then.
	protected void initPosition() {
	}

	@Override
	protected void show_() {
		myActivity = myWindow.getActivity();
		myWindow.setVisibility(View.VISIBLE);
	}

	protected void hide_() {
		myWindow.setVisibility(View.GONE);
	}
}
