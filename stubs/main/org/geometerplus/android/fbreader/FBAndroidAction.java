// Stand-in for the reader engine's FBAndroidAction: an action run in the reader activity.
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;

abstract class FBAndroidAction extends ZLApplication.ZLAction {
	protected final FBReader BaseActivity;
	protected final FBReaderApp Reader;

	FBAndroidAction(FBReader baseActivity, FBReaderApp fbreader) {
		BaseActivity = baseActivity;
		Reader = fbreader;
	}
}
