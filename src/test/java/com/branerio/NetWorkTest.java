/*
 * Checks the NetWork request layer against the local book server. Replies are saved in
 * FileCacheManager together with the server's version and reused while that version holds. The
 * cache also answers when the device is offline or the server is gone. RequestStringBuilder
 * encodes parameters and appends signing fields derived from the current time.
 */
package com.branerio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import bookserver.BookServer;

import com.branerio.base.FileCacheManager;
import com.branerio.base.GlobalFunction;
import com.branerio.model.CatalogModel;
import com.branerio.net.NetWork;
import com.branerio.net.RequestStringBuilder;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetWorkTest {
	private BookServer server;
	/**
	 * The catalogue request; its string form is the key the file cache stores replies under.
	 */
	private final RequestStringBuilder cats = new RequestStringBuilder(NetWork.GET_CATALOG_URL);
	private final FileCacheManager cache = new FileCacheManager();

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
		server = TestApp.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static int serverVersion() throws Exception {
		// The stub server's version is the first line of its version file, trimmed and parsed as
		// an integer.
		return Integer.parseInt(Files.readAllLines(Paths.get("stubs/server/data/version.txt")).get(0).trim());
	}

	@Test
	public void replyIsCachedWithItsVersionAndReusedWhileUnchanged() throws Exception {
		CatalogModel model = NetWork.getCatalogModel();
		assertEquals("全部", model.getData().get(0).getName());
		assertEquals(serverVersion(), cache.getVersion(cats.toString()));

		// Overwriting the entry under the same version proves fetchJson returns the cached text
		// rather than a fresh reply.
		cache.save(cats.toString(), "cached", serverVersion());
		assertEquals("cached", NetWork.fetchJson(cats));
	}

	@Test
	public void cacheAnswersWhenRequestFailsOrOffline() throws Exception {
		// Only the catalogue has a cached reply; the hot word request has none, so it returns null
		// in both failure cases below.
		cache.save(cats.toString(), "cached", 0);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("cached", NetWork.fetchJson(cats));
		assertNull(NetWork.getHotWordModel());

		shadowOf(cm).setActiveNetworkInfo(online);
		// Online again but with the server stopped, the request fails and the cache still answers.
		server.stop();
		assertEquals("cached", NetWork.fetchJson(cats));
		assertNull(NetWork.getHotWordModel());
	}

	@Test
	public void requestIsEncodedAndSigned() throws Exception {
		RequestStringBuilder rsb = new RequestStringBuilder("http://h/p");
		rsb.appendParam("keyword", "书 a&b");
		rsb.appendParam("page", "2");
		// Values are URL-encoded as UTF-8 with spaces as '+': 书 becomes %E4%B9%A6 and & becomes
		// %26, and the query begins with "?&".
		assertEquals("http://h/p?&keyword=%E4%B9%A6+a%26b&page=2", rsb.toString());

		long before = System.currentTimeMillis();
		String signed = rsb.toAuthorVersionString(7);
		assertTrue(signed.startsWith(rsb.toString() + "&"));
		Map<String, String> q = new HashMap<String, String>();
		// Splits the appended part into pairs; the limit of 2 keeps any '=' inside a value.
		for (String pair : signed.substring(rsb.toString().length() + 1).split("&")) {
			q.put(pair.split("=")[0], pair.split("=", 2)[1]);
		}
		long t = Long.parseLong(q.get("t_"));
		assertTrue(t >= before && t <= System.currentTimeMillis());
		// p_ is derived from the timestamp t_: for a t ending in 0123, 123 × 3 + 2345 = 2714.
		assertEquals(String.valueOf((t % 10000) * 3 + 2345), q.get("p_"));
		assertEquals(String.valueOf(GlobalFunction.getDeviceId()), q.get("i_"));
		assertEquals("com.branerio.koob9d2ecba7a3c9810f57fc42c7800c34db", q.get("pkg"));
		assertEquals("ch4", q.get("cha"));
		assertEquals("7", q.get("version"));
	}
}
