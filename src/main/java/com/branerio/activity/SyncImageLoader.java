/*
 * Fetches bitmaps on a shared pool of three daemon threads. Each task asks ImageCache first; on a
 * miss it downloads the image and stores it into the cache. The result or the error then goes to
 * the listener through a main-looper Handler. While lock() is in force, new requests queue in
 * mWaiting. unlock() sends on only those whose position lies inside the setLoadLimit range and
 * drops the rest. The lock flag, queue and limits share this instance's monitor, while ImageCache
 * calls are serialized on ImageCache.class.
 */
package com.branerio.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.branerio.base.ImageCache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads cover images off the UI thread, from ImageCache (memory, then disk) or else from their
 * url, and answers on the UI thread. While locked, requests wait; on unlock only those inside the
 * load limit are loaded.
 */
public class SyncImageLoader {

	private static final String TAG = "SyncImageLoader";

	public interface OnImageLoadListener {
		void onImageLoad(Integer position, Drawable drawable);

		void onError(Integer position);
	}

	/**
	 * Static, so every loader instance shares these three threads, and as daemons they don't keep
	 * the process alive.
	 */
	private static final ExecutorService sPool = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, TAG);
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * Bound to the main looper, so listener callbacks run on the UI thread whichever worker
	 * finishes.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<LoadTask> mWaiting = new ArrayList<LoadTask>();
	private boolean mLocked;
	private int mStartLoadLimit;
	private int mStopLoadLimit;

	/**
	 * Only the locked check and the queueing hold the monitor; execute runs outside it. A request
	 * made while locked is queued even if its position is outside the limits, because filtering
	 * happens only at unlock.
	 */
	public void loadImage(Integer position, String url, OnImageLoadListener listener, String name) {
		LoadTask task = new LoadTask(position, url, listener, name);
		synchronized (this) {
			if (mLocked) {
				mWaiting.add(task);
				return;
			}
		}
		sPool.execute(task);
	}

	/**
	 * Both ends are inclusive, as unlock compares with >= and <=. Example: setLoadLimit(3, 7) then
	 * unlock() sends tasks at positions 3 to 7 and drops one at 8. Both limits are 0 until set.
	 */
	public synchronized void setLoadLimit(int start, int end) {
		mStartLoadLimit = start;
		mStopLoadLimit = end;
	}

	public synchronized void lock() {
		mLocked = true;
	}

	public synchronized void unlock() {
		mLocked = false;
		// Tasks outside the range are cleared with the rest and never reach their listener, so
		// their callers must ask again.
		for (LoadTask task : mWaiting) {
			if (task.position >= mStartLoadLimit && task.position <= mStopLoadLimit) {
				sPool.execute(task);
			}
		}
		mWaiting.clear();
	}

	private class LoadTask implements Runnable {
		final Integer position;
		final String url;
		final OnImageLoadListener listener;
		final String name;

		LoadTask(Integer position, String url, OnImageLoadListener listener, String name) {
			this.position = position;
			this.url = url;
			this.listener = listener;
			this.name = name;
		}

		@Override
		public void run() {
			Bitmap bmp;
			// ImageCache is not thread safe: one worker at a time uses it
			synchronized (ImageCache.class) {
				bmp = ImageCache.getInstance().getBitmapWithUrl(url);
			}
			if (bmp == null) {
				// Only a cache miss reaches the network. A null from download ends in onError.
				bmp = download();
				if (bmp != null) {
					synchronized (ImageCache.class) {
						// Stores the bitmap both to the url's file and to the in-memory cache,
						// under the same class lock as the lookup.
						ImageCache.saveImageFromUrl(url, bmp);
						ImageCache.getInstance().setBitmapWithUrl(url, bmp);
					}
				}
			}
			final Bitmap result = bmp;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (result != null) {
						listener.onImageLoad(position, new BitmapDrawable(result));
					} else {
						listener.onError(position);
					}
				}
			});
		}

		/**
		 * Uses five-second connect and read timeouts. Any exception is logged with the cover name
		 * and yields null. BitmapFactory.decodeStream returns null for undecodable data without
		 * throwing, so a null can also come back with no log.
		 */
		private Bitmap download() {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(5000);
				conn.setReadTimeout(5000);
				InputStream in = conn.getInputStream();
				Bitmap bmp = BitmapFactory.decodeStream(in);
				in.close();
				return bmp;
			} catch (Exception e) {
				Log.w(TAG, "cover " + name + " not loaded", e);
				return null;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}
}
