// Stand-in for the reader engine's UncaughtExceptionHandler: logs an exception nobody caught.
package org.geometerplus.zlibrary.ui.android.library;

import android.content.Context;
import android.util.Log;

public final class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
	private final String myTag;

	public UncaughtExceptionHandler(Context context) {
		myTag = context.getClass().getSimpleName();
	}

	// Only logs: the process goes on.
	public void uncaughtException(Thread thread, Throwable exception) {
		Log.e(myTag, "Uncaught exception in thread " + thread.getName(), exception);
	}
}
