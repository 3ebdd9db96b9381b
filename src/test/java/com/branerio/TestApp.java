package com.branerio;

import android.os.Looper;

import bookserver.BookServer;

import com.branerio.base.GlobalConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.concurrent.Callable;

import org.geometerplus.android.fbreader.FBReader;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: a fresh app as a new process would have it, the book server, and waiting. */
public final class TestApp {
	private TestApp() {
	}

	/** Clears the state that a new process would not have (Robolectric keeps statics between tests). */
	public static void reset() throws Exception {
		// Nulling these singletons makes the next FBReader.onCreate build a new FBReaderApp and
		// its TinySettingPopup.
		clear("org.geometerplus.zlibrary.core.application.ZLApplication", "ourInstance");
		clear("org.geometerplus.fbreader.library.Library", "ourInstance");
		clear("org.geometerplus.fbreader.fbreader.ScrollingPreferences", "ourInstance");
		clear("org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection", "ourInstance");
		((Collection<?>) field("org.geometerplus.fbreader.library.Book", "ourBooks").get(null)).clear();
		// Tests that need the store wait for the server's answer to set this back to true.
		GlobalConfig.gcShowMoreBook = false;
		File covers = new File(RuntimeEnvironment.getApplication().getCacheDir(), "covers");
		// The path is used as a directory, so it has to exist first.
		covers.mkdirs();
		GlobalConfig.VERSION_IMAGE_DIR = covers.getAbsolutePath();
		// AsyncTasks run their background part at once, on the calling thread
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private static Field field(String className, String name) throws Exception {
		Field f = Class.forName(className).getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	private static void clear(String className, String name) throws Exception {
		field(className, name).set(null, null);
	}

	/** Starts the book server stand-in on a free port and points the app at it. */
	public static BookServer startServer() throws Exception {
		// Port 0 lets the system pick a free port, so tests don't clash on a fixed one.
		BookServer server = BookServer.start(0);
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		return server;
	}

	public static FBReader startReader() {
		FBReader reader = Robolectric.buildActivity(FBReader.class).setup().get();
		// This runs the work posted to the main looper, so the first page is shown before the test
		// looks.
		idle();
		return reader;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (work on other threads included), 10 s at most. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			// The check comes before the sleep, so a condition that holds at once returns without
			// waiting, and one that never holds fails after about 10 s.
			assertTrue("condition not reached in time", System.currentTimeMillis() < end);
			Thread.sleep(20);
			// Idling after each sleep runs callbacks that other threads have posted to the main
			// looper.
			idle();
		}
	}
}
