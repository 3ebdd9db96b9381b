/*
 * Drives MoreBookActivity, the book store, against the local book server. Catalogues appear as
 * tabs in a menu layout, with one XListView per ViewPager page. Each list ends in a row that loads
 * the next page, a sequence popup sets the sort order, and per-row buttons start DownloadService.
 * serveWith restarts the server on altered data to cover missing catalogues and sparse book rows.
 * Other cases check lifecycle restarts, opening offline, and that scrolling locks the shared image
 * loader until the list is idle.
 */
package com.branerio;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import bookserver.BookServer;

import com.branerio.activity.BookSearchActivity;
import com.branerio.activity.MoreBookActivity;
import com.branerio.activity.XListView;
import com.branerio.koob9d2ecba7a3c9810f57fc42c7800c34db.R;
import com.branerio.service.DownloadService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoreBookActivityTest {
	private BookServer server;
	private ActivityController<MoreBookActivity> controller;
	private MoreBookActivity store;

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
		server = TestApp.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void open(boolean fromBack) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreBookActivity.class);
		// The INTENT_MOREBOOK extra marks an opening from the reading view.
		controller = Robolectric.buildActivity(MoreBookActivity.class, intent.putExtra("INTENT_MOREBOOK", fromBack)).setup();
		store = controller.get();
		// Idling lets the first catalogue and book requests deliver before anything is asserted.
		TestApp.idle();
	}

	/** Restarts the book server on a copy of its data with one file replaced. */
	private void serveWith(String file, String content) throws Exception {
		server.stop();
		Path data = Files.createTempDirectory("data");
		// Only plain files at the top level are copied before one of them is overwritten.
		for (File f : new File("stubs/server/data").listFiles())
			if (f.isFile()) Files.copy(f.toPath(), data.resolve(f.getName()));
		Files.write(data.resolve(file), content.getBytes("UTF-8"));
		// The data location is set only around startServer, so servers started later use the stock
		// data again.
		System.setProperty("bookserver.data", data.toString());
		server = TestApp.startServer();
		System.clearProperty("bookserver.data");
	}

	private void tab(int i) {
		((LinearLayout) store.findViewById(R.id.linearLayoutMenu)).getChildAt(i).performClick();
		TestApp.idle();
	}

	private XListView list(int page) {
		// Takes the page view by child index, which assumes the pager's children are in page
		// order.
		return (XListView) ((ViewPager) store.findViewById(R.id.vPager)).getChildAt(page);
	}

	private static String name(XListView list, int row) {
		// Each row item is a map, with the book title under "name".
		return (String) ((Map<?, ?>) list.getItemAtPosition(row)).get("name");
	}

	private static TextView download(XListView list, int row) {
		return list.getChildAt(row).findViewById(R.id.download);
	}

	@Test
	public void storeShowsCataloguesTheirBooksAndSearch() {
		open(false);
		LinearLayout tabs = store.findViewById(R.id.linearLayoutMenu);
		assertEquals(5, tabs.getChildCount());
		assertEquals("全部", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("青云问剑录", name(list(0), 0));
		// The adapter count includes the trailing load-more row, hence the -1: the first tab shows
		// 10 books.
		assertEquals(10, list(0).getAdapter().getCount() - 1);
		tabs.getChildAt(1).performClick();
		TestApp.idle();
		assertEquals(1, ((ViewPager) store.findViewById(R.id.vPager)).getCurrentItem());
		assertEquals("那年夏天的单车", name(list(1), 0));
		assertEquals(6, list(1).getAdapter().getCount() - 1);
		store.findViewById(R.id.moresearch).performClick();
		assertEquals(BookSearchActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void moreRowsAppendNextPagesUntilAnEmptyOne() {
		open(false);
		XListView list = list(0);
		// Rows grow 10 → 20 → 24 and then stay at 24. The third page holds four books and the
		// fourth is empty, which brings up the end-of-list toast.
		for (int rows : new int[] { 20, 24, 24 }) {
			// Clicks the trailing row; the two-second idle covers a delayed post before the new
			// rows are added.
			list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			TestApp.idle();
			assertEquals(rows, list.getAdapter().getCount() - 1);
		}
		assertEquals("长安烟雨", name(list, 10));
		assertEquals("午夜列车", name(list, 23));
		assertEquals("已经到最后咯！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void moreRowsGoToTheTabThatAskedEvenAfterASwipe() {
		open(false);
		XListView list = list(0);
		// The next page is requested from tab 0 and still lands there, although tab 1 is showing
		// when it arrives; tab 1 keeps its own 6 rows.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		tab(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TestApp.idle();
		assertEquals(20, list.getAdapter().getCount() - 1);
		assertEquals(6, list(1).getAdapter().getCount() - 1);
	}

	@Test
	public void storeWithoutCataloguesOrFirstBooksStaysUsable() throws Exception {
		// Book rows with only id, cid and download columns: switching tabs still works and shows
		// the network-problem toast.
		serveWith("books.tsv", "id\tcid\tdownload\nb1\t1\tx\nb2\t1\ty\n");
		open(false);
		tab(1);
		assertEquals(1, ((ViewPager) store.findViewById(R.id.vPager)).getCurrentItem());
		assertEquals("您的网络有问题", ShadowToast.getTextOfLatestToast());
		// A catalogue file with only its header; deleting the cache files keeps a saved catalogue
		// from being shown instead.
		serveWith("cats.tsv", "id\tname\n");
		for (File f : store.getCacheDir().listFiles())
			f.delete();
		open(false);
		assertEquals(0, ((LinearLayout) store.findViewById(R.id.linearLayoutMenu)).getChildCount());
		// With no catalogues the sort button opens no popup.
		store.findViewById(R.id.sequence).performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
	}

	@SuppressWarnings("unchecked")
	@Test
	public void bookWithoutPackageShowsInstalledAfterReturnOrTabChange() {
		open(false);
		((Map<String, Object>) list(0).getItemAtPosition(0)).put("pkg", null);
		controller.pause().stop().restart().start().resume();
		TestApp.idle();
		assertEquals("已安装", download(list(0), 0).getText().toString());
		tab(1);
		tab(0);
		assertEquals("已安装", download(list(0), 0).getText().toString());
	}

	@Test
	public void latestOrderFromTheSequencePopup() {
		open(false);
		TextView sequence = store.findViewById(R.id.sequence);
		sequence.performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// Choosing latest closes the popup, relabels the button and reloads the first tab in
		// newest-first order.
		popup.getContentView().findViewById(R.id.latest).performClick();
		TestApp.idle();
		assertFalse(popup.isShowing());
		assertEquals("最新", sequence.getText().toString());
		assertEquals("三界小客栈", name(list(0), 0));
		assertEquals("代号Echo", name(list(0), 1));
	}

	@Test
	public void rowsOfferDownloadAndCancelUnlessInstalled() {
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.branerio.book.b07";
		installed.applicationInfo = new ApplicationInfo();
		installed.applicationInfo.packageName = installed.packageName;
		// Registers b07 as installed, so the first row shows installed and has no click handler.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
		open(false);
		XListView list = list(0);
		assertEquals("已安装", download(list, 0).getText().toString());
		assertFalse(download(list, 0).hasOnClickListeners());
		TextView button = download(list, 1);
		assertEquals("下载", button.getText().toString());
		// The first click starts DownloadService for b08 with remove false and turns the button
		// into cancel. The second click sends remove true and restores the download label.
		button.performClick();
		Intent start = shadowOf(store).getNextStartedService();
		assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
		assertEquals("com.branerio.book.b08", start.getStringExtra("pkg"));
		assertFalse(start.getBooleanExtra("remove", true));
		assertEquals("取消下载", button.getText().toString());
		assertEquals("九州灵脉下载中，完成后提示安装", ShadowToast.getTextOfLatestToast());
		button.performClick();
		assertTrue(shadowOf(store).getNextStartedService().getBooleanExtra("remove", false));
		assertEquals("下载", button.getText().toString());
	}

	@Test
	public void scrollingLocksImageLoadingUntilIdle() {
		open(false);
		Object loader = MoreBookActivity.syncImageLoader;
		// reportScrollStateChange is reached by reflection to deliver scroll states: fling sets
		// the shared loader's mLocked and idle clears it.
		ReflectionHelpers.callInstanceMethod(AbsListView.class, list(0), "reportScrollStateChange",
				ClassParameter.from(int.class, AbsListView.OnScrollListener.SCROLL_STATE_FLING));
		assertTrue((Boolean) ReflectionHelpers.getField(loader, "mLocked"));
		ReflectionHelpers.callInstanceMethod(AbsListView.class, list(0), "reportScrollStateChange",
				ClassParameter.from(int.class, AbsListView.OnScrollListener.SCROLL_STATE_IDLE));
		assertFalse((Boolean) ReflectionHelpers.getField(loader, "mLocked"));
	}

	@Test
	public void backToReadingModeOfflineOnlyToasts() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the store behaves as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		open(true);
		assertEquals("网络异常，请检查后重试！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((LinearLayout) store.findViewById(R.id.linearLayoutMenu)).getChildCount());
		// Home, then back to the store
		controller.pause().stop().restart().start().resume();
		assertFalse(store.isFinishing());
		assertEquals(0, ((LinearLayout) store.findViewById(R.id.linearLayoutMenu)).getChildCount());
		View back = store.findViewById(R.id.more_book_back_reading);
		back.performClick();
		assertTrue(store.isFinishing());
	}
}
