/*
 * Drives DownloadService directly through onStartCommand. The books come from the local book
 * server or from hand-written socket servers. Three outputs are watched: the notifications it
 * posts, the file it writes under the book cache directory, and the ACTION_VIEW intent it starts
 * to open that file. The service's pkgNameMap shows when it no longer tracks a download, which
 * tells the tests that a finished or failed download may be started again. A remove request for
 * the same package stops a running one.
 */
package com.branerio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import bookserver.BookServer;

import com.branerio.koob9d2ecba7a3c9810f57fc42c7800c34db.R;
import com.branerio.service.DownloadService;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.geometerplus.fbreader.Paths;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
	private DownloadService service;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
		service = Robolectric.buildService(DownloadService.class).create().get();
		notifications = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private void start(String url, boolean remove) {
		// Every request carries the same package and name, so a later remove request matches the
		// running download.
		Intent intent = new Intent(service, DownloadService.class).putExtra("pkg", "com.branerio.book.b01")
				.putExtra("name", "晚风里的咖啡馆").putExtra("url", url).putExtra("remove", remove);
		service.onStartCommand(intent, 0, 1);
	}

	private File downloaded() {
		// Relies on the cache directory holding the one downloaded file.
		return new File(Paths.bookCacheDirectory()).listFiles()[0];
	}

	@Test
	public void downloadShowsProgressSavesAndOpensTheBook() throws Exception {
		BookServer server = TestApp.startServer();
		start("http://127.0.0.1:" + server.port() + "/files/dushi.txt", false);
		byte[] book = Files.readAllBytes(new File("stubs/server/data/files/dushi.txt").toPath());
		long end = System.currentTimeMillis() + 10000;
		// Polls for up to 10 seconds until the open intent has been started and the file has
		// reached the full length of the source book.
		while (shadowOf(service).peekNextStartedActivity() == null || downloaded().length() < book.length) {
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		server.stop();
		// Runs at most nine main-looper tasks until the progress notification has been posted.
		for (int i = 0; i < 9 && notifications.size() == 0; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		Notification progress = notifications.getAllNotifications().get(0);
		// Inflates the notification's remote views to read the title it shows while downloading.
		TextView title = progress.contentView.apply(service, null).findViewById(R.id.more_book_title);
		assertEquals("晚风里的咖啡馆下载中，请稍等", title.getText().toString());
		TestApp.idle();
		// Once the main looper is idle the progress notification has been cancelled.
		assertEquals(0, notifications.size());
		assertArrayEquals(book, Files.readAllBytes(downloaded().toPath()));
		Intent open = shadowOf(service).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(downloaded()), open.getData());

		// a finished book can be downloaded again
		TestApp.waitUntil(() -> service.pkgNameMap.isEmpty());
		// The same download is only restarted after the service forgot the package.
		server = TestApp.startServer();
		start("http://127.0.0.1:" + server.port() + "/files/dushi.txt", false);
		TestApp.waitUntil(() -> shadowOf(service).getNextStartedActivity() != null);
		server.stop();
	}

	@Test
	public void stickyRestartWithoutIntentDoesNothing() {
		// A null intent, as on a sticky restart, returns START_STICKY and registers no download.
		assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
		assertTrue(service.pkgNameMap.isEmpty());
	}

	@Test
	public void droppedDownloadCanBeRetriedFromAServerWithoutLength() throws Exception {
		// Port 0 lets the system choose a free port; the backlog is one connection on the loopback
		// address.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		AtomicInteger dropped = new AtomicInteger();
		AtomicBoolean answer = new AtomicBoolean();
		// Accepts connections until the socket closes. While answer is false each one is closed
		// without a byte. Afterwards it answers 200 with no Content-Length and closes, so the body
		// must be read to end of stream.
		new Thread(() -> {
			// Drops every connection (the client's own retries too) until answer is set
			while (!socket.isClosed()) {
				try (Socket s = socket.accept()) {
					if (answer.get())
						s.getOutputStream().write("HTTP/1.1 200 OK\r\nConnection: close\r\n\r\nbook".getBytes());
					else
						dropped.incrementAndGet();
				} catch (Exception e) {
					// the test closed the socket
				}
			}
		}).start();
		String url = "http://127.0.0.1:" + socket.getLocalPort() + "/files/b.txt";
		start(url, false);
		// The first attempt has given up once at least one drop was seen and the package is no
		// longer tracked; no book may have been opened.
		TestApp.waitUntil(() -> dropped.get() > 0 && service.pkgNameMap.isEmpty());
		assertNull(shadowOf(service).getNextStartedActivity());
		answer.set(true);
		// The retry with the same URL succeeds and writes the four-byte body.
		start(url, false);
		TestApp.waitUntil(() -> shadowOf(service).peekNextStartedActivity() != null);
		socket.close();
		assertEquals("book", new String(Files.readAllBytes(downloaded().toPath())));
		assertEquals(Uri.fromFile(downloaded()), shadowOf(service).getNextStartedActivity().getData());
	}

	@Test
	public void removeStopsARunningDownload() throws Exception {
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		CountDownLatch removed = new CountDownLatch(1);
		new Thread(() -> {
			try (Socket s = socket.accept()) {
				OutputStream out = s.getOutputStream();
				// The header is 41 bytes, so padding to 1065 sends it with the first 1024 zero
				// bytes of the 4096-byte body. The other 3072 bytes follow only after the remove
				// request.
				out.write(Arrays.copyOf("HTTP/1.1 200 OK\r\nContent-Length: 4096\r\n\r\n".getBytes(), 1065));
				out.flush();
				removed.await();
				out.write(new byte[3072]);
				out.flush();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
		start("http://127.0.0.1:" + socket.getLocalPort() + "/files/big.txt", false);
		TestApp.waitUntil(() -> notifications.size() == 1);
		// A remove request needs no URL; the package alone picks the download.
		start(null, true);
		removed.countDown();
		TestApp.waitUntil(() -> notifications.size() == 0);
		socket.close();
		// The file stopped short of 4096 bytes and no book was opened.
		assertTrue(downloaded().length() < 4096);
		assertNull(shadowOf(service).getNextStartedActivity());
	}

	@Test
	public void mimeTypeFollowsTheExtension() {
		assertEquals("application/vnd.android.package-archive", DownloadService.getMIMEType(new File("a.apk")));
		assertEquals("audio/*", DownloadService.getMIMEType(new File("a.MP3")));
		assertEquals("video/*", DownloadService.getMIMEType(new File("a.mp4")));
		assertEquals("image/*", DownloadService.getMIMEType(new File("a.jpeg")));
		assertEquals("*/*", DownloadService.getMIMEType(new File("a.txt")));
	}
}
