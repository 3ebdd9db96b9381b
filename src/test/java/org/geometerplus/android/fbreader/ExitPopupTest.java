/*
 * Tests the popup that the back key brings up in the reader. With the book server running and the
 * store flag set by the reader's background request, it shows a grid of recommended books; an item
 * there starts a download or opens the store. Without network, or without the flag, it shows no
 * grid. Each test stops the server it started.
 */
package org.geometerplus.android.fbreader;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import bookserver.BookServer;

import com.branerio.TestApp;
import com.branerio.activity.MoreBookActivity;
import com.branerio.base.GlobalConfig;
import com.branerio.koob9d2ecba7a3c9810f57fc42c7800c34db.R;
import com.branerio.model.BookListModel.BookMasterModel;
import com.branerio.service.DownloadService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExitPopupTest {
	private BookServer server;
	private FBReader reader;

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
		// The server must run before startReader, because startServer points http.proxyPort at it
		// and the reader's onCreate sends the store request.
		server = TestApp.startServer();
		reader = TestApp.startReader();
		// Waits for the reader's background request to set the store flag, which the grid needs.
		TestApp.waitUntil(() -> GlobalConfig.gcShowMoreBook);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private PopupWindow pressBack() {
		reader.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The import names android.widget.PopupWindow, which shadows this package's own
		// PopupWindow. The popup is read from the application shadow as the latest one shown.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void exitPopupOffersRecommendedBooks() {
		PopupWindow popup = pressBack();
		GridView grid = popup.getContentView().findViewById(R.id.exit_popup_gridview);
		// Before the main looper runs, the adapter holds a single item; idling delivers the loaded
		// list of seven.
		assertEquals(1, grid.getAdapter().getCount());
		TestApp.idle();
		assertEquals(7, grid.getAdapter().getCount());
		View first = grid.getChildAt(0);
		assertEquals("青云问剑录", ((TextView) first.findViewById(R.id.exit_popup_grid_item_name)).getText().toString());
		((BookMasterModel) grid.getAdapter().getItem(1)).setPic("http://127.0.0.1:" + server.port() + "/covers/cover1");
		grid.getAdapter().getView(1, null, grid);
		// The first book's image starts DownloadService with the book's package, name and file
		// URL, and shows a toast.
		first.findViewById(R.id.exit_popup_grid_item_image).performClick();
		Intent service = shadowOf(reader).getNextStartedService();
		assertEquals(DownloadService.class.getName(), service.getComponent().getClassName());
		assertEquals("com.branerio.book.b07", service.getStringExtra("pkg"));
		assertEquals("青云问剑录", service.getStringExtra("name"));
		assertEquals("http://127.0.0.1:" + server.port() + "/files/xianxia.txt", service.getStringExtra("url"));
		assertEquals("青云问剑录下载中，完成后提示安装", ShadowToast.getTextOfLatestToast());
		// Item 6, the last of the seven, opens the store instead of a download.
		grid.getChildAt(6).findViewById(R.id.exit_popup_grid_item_image).performClick();
		Intent store = shadowOf(reader).getNextStartedActivity();
		assertEquals(MoreBookActivity.class.getName(), store.getComponent().getClassName());
		// The extra is read with default true, so a missing extra fails too.
		assertFalse(store.getBooleanExtra("INTENT_MOREBOOK", true));
		popup.getContentView().findViewById(R.id.exit_popup_quit).performClick();
		assertFalse(popup.isShowing());
		// Quit both dismisses the popup and finishes the activity.
		assertTrue(reader.isFinishing());
	}

	@Test
	public void plainPopupWithoutNetworkOrStoreAndBackOnlyDismisses() {
		ConnectivityManager cm = (ConnectivityManager) reader.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// The active network is saved and then removed, so this popup is built offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		PopupWindow popup = pressBack();
		assertNull(popup.getContentView().findViewById(R.id.exit_popup_gridview));
		popup.getContentView().findViewById(R.id.exit_popup_back).performClick();
		assertFalse(popup.isShowing());
		// Back only dismisses the popup; the activity keeps running.
		assertFalse(reader.isFinishing());
		// With the network restored, only the cleared store flag differs, and the grid still stays
		// away.
		shadowOf(cm).setActiveNetworkInfo(online);
		GlobalConfig.gcShowMoreBook = false;
		assertNull(pressBack().getContentView().findViewById(R.id.exit_popup_gridview));
	}
}
