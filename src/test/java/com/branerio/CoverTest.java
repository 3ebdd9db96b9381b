/*
 * Exercises cover loading through SyncImageLoader and ImageCache against the local book server
 * that setUp starts and tearDown stops. load() fires one request and waits until the shared calls
 * list grows. Each entry in calls records the callback kind, the position, the bitmap width and
 * whether the callback ran on the main looper. The cases check the disk copy of a cover and that a
 * decoded file is no longer held open. They also check that locked loads outside the limit are
 * dropped, and how the memory cache compares the time= versions of two URLs.
 */
package com.branerio;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import bookserver.BookServer;

import com.branerio.activity.SyncImageLoader;
import com.branerio.base.GlobalConfig;
import com.branerio.base.ImageCache;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CoverTest {
	private BookServer server;
	/**
	 * One loader instance serves every load in a test, so lock and limit settings carry across
	 * calls.
	 */
	private final SyncImageLoader loader = new SyncImageLoader();
	private final List<String> calls = new ArrayList<String>();
	private final SyncImageLoader.OnImageLoadListener listener = new SyncImageLoader.OnImageLoadListener() {
		@Override
		public void onImageLoad(Integer t, Drawable drawable) {
			Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
			// Each callback becomes one string such as "image 1 60 true", and the tests compare
			// whole strings, so this format is part of what is asserted.
			calls.add("image " + t + " " + bmp.getWidth() + " " + (Looper.myLooper() == Looper.getMainLooper()));
		}

		@Override
		public void onError(Integer t) {
			calls.add("error " + t);
		}
	};

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
		server = TestApp.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String cover(String name, int time) {
		return "http://127.0.0.1:" + server.port() + "/covers/" + name + "?time=" + time;
	}

	private void load(int position, String url) throws Exception {
		// The size is taken before the call so the wait ends on this request's callback, not on
		// one already recorded.
		int before = calls.size();
		loader.loadImage(position, url, listener, "cover");
		TestApp.waitUntil(() -> calls.size() > before);
	}

	@Test
	public void coverIsLoadedOnMainThreadAndKeptOnDisk() throws Exception {
		String url = cover("cover1.png", 1);
		load(1, url);
		assertEquals("image 1 60 true", calls.get(0));
		File file = new File(GlobalConfig.VERSION_IMAGE_DIR,
				"http___127.0.0.1_" + server.port() + "_covers_cover1.png_time=1.azg");
		assertTrue(file.exists());
		assertNotNull(ImageCache.getBitmapFromLocalFile(url));

		// With the server stopped, the second load can only succeed from a cached copy, and it
		// still calls back on the main looper.
		server.stop();
		load(2, url);
		assertEquals("image 2 60 true", calls.get(1));
	}

	@Test
	public void coverFileIsClosedAfterDecoding() throws Exception {
		File file = new File(GlobalConfig.VERSION_IMAGE_DIR, "cover1.png");
		Files.copy(new File("stubs/server/data/covers/cover1.png").toPath(), file.toPath());
		assertNotNull(ImageCache.getBitmapFromLocalFileWithPath(file.getPath()));
		// Each entry of /proc/self/fd links to a file the process holds open; comparing canonical
		// paths shows the decoded cover is not among them. This relies on /proc existing, as on
		// Linux.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertNotEquals(file.getCanonicalPath(), fd.getCanonicalPath());
		}
	}

	@Test
	public void unknownCoverAnswersError() throws Exception {
		load(3, cover("none.png", 1));
		assertEquals(Arrays.asList("error 3"), calls);
	}

	@Test
	public void lockedLoadsOutsideLimitAreDropped() throws Exception {
		loader.lock();
		// Loads are queued while locked; after unlock only positions 2 and 3, inside the limit,
		// may call back, so positions 1 and 4 are dropped.
		loader.setLoadLimit(2, 3);
		for (int i = 1; i <= 4; i++) {
			loader.loadImage(i, cover("cover" + (i + 1) + ".png", 2), listener, "cover");
		}
		// Sleeping and then idling gives any load that started too early time to call back before
		// asserting that none did.
		Thread.sleep(300);
		TestApp.idle();
		assertTrue(calls.isEmpty());

		loader.unlock();
		TestApp.waitUntil(() -> calls.size() == 2);
		Thread.sleep(300);
		TestApp.idle();
		// Callbacks can arrive in either order, so the list is sorted before comparing.
		calls.sort(null);
		assertEquals(Arrays.asList("image 2 60 true", "image 3 60 true"), calls);
	}

	@Test
	public void newerLocalVersionWins() {
		Bitmap bmp = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		String base = "http://127.0.0.1:1/covers/newer.png?time=";
		// A bitmap stored for time=5 answers a request for the older time=3 but not one for the
		// newer time=7.
		ImageCache.getInstance().setBitmapWithUrl(base + 5, bmp);
		assertSame(bmp, ImageCache.getInstance().getBitmapWithUrl(base + 3));
		assertNull(ImageCache.getInstance().getBitmapWithUrl(base + 7));
	}

	@Test
	public void versionsParseOnlyNumbersAfterTime() {
		Bitmap bmp = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		String plain = "http://127.0.0.1:1/covers/plain.png";
		// A URL without time= is stored and found by its exact text.
		ImageCache.getInstance().setBitmapWithUrl(plain, bmp);
		assertSame(bmp, ImageCache.getInstance().getBitmapWithUrl(plain));
		assertFalse(ImageCache.isImageVersionUrl(plain));

		String base = "http://127.0.0.1:1/covers/word.png?time=";
		ImageCache.getInstance().setBitmapWithUrl(base + 4, bmp);
		// A non-numeric value after time= still marks the URL as versioned, and the entry stored
		// for time=4 answers it.
		assertSame(bmp, ImageCache.getInstance().getBitmapWithUrl(base + "abc"));
		assertTrue(ImageCache.isImageVersionUrl(base + "abc"));
	}
}
