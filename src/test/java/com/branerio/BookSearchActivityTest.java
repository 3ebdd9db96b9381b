/*
 * Robolectric tests of the book search screen against a local BookServer. They cover hot words,
 * keyword searches, the per-row download toggle and paging through the XListView footer. Each test
 * starts a fresh server and activity and calls TestApp.idle() after every action, so loads finish
 * before the checks. Result counts subtract one because the list's count includes the load-more
 * footer.
 */
package com.branerio;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import bookserver.BookServer;

import com.branerio.activity.BookSearchActivity;
import com.branerio.activity.XListView;
import com.branerio.koob9d2ecba7a3c9810f57fc42c7800c34db.R;
import com.branerio.model.BookListModel.BookMasterModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookSearchActivityTest {
	private BookServer server;
	private BookSearchActivity search;
	private XListView results;

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
		server = TestApp.startServer();
		search = Robolectric.buildActivity(BookSearchActivity.class).setup().get();
		TestApp.idle();
		results = search.findViewById(R.id.more_book_search_listview);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String title(int row) {
		return ((TextView) results.getChildAt(row).findViewById(R.id.textView_title)).getText().toString();
	}

	private void searchFor(String keyword) {
		((EditText) search.findViewById(R.id.more_book_keyword)).setText(keyword);
		search.findViewById(R.id.moresearch).performClick();
		TestApp.idle();
	}

	private boolean hotWordsShown() {
		return search.findViewById(R.id.more_book_hotword_layout).getVisibility() == View.VISIBLE;
	}

	@Test
	public void hotWordOrKeywordSearchesAndRowsDownload() {
		ListView hot = search.findViewById(R.id.more_book_hotword_listview);
		// The server offers eight hot words; the first is the one clicked next.
		assertEquals(8, hot.getCount());
		assertEquals("修仙", ((TextView) hot.getChildAt(0).findViewById(R.id.more_book_search_hotword)).getText().toString());
		hot.performItemClick(hot.getChildAt(0), 0, 0);
		TestApp.idle();
		assertFalse(hotWordsShown());
		assertEquals(View.VISIBLE, results.getVisibility());
		assertEquals(2, results.getCount() - 1);
		assertEquals("青云问剑录", title(0));
		assertEquals("炼丹小师妹", title(1));
		searchFor("侦探");
		assertEquals(2, results.getCount() - 1);
		assertEquals("第七封信", title(0));
		TextView download = results.getChildAt(0).findViewById(R.id.download);
		download.performClick();
		// A click flips the label to cancel; a second click flips it back.
		assertEquals("取消下载", download.getText().toString());
		download.performClick();
		assertEquals("下载", download.getText().toString());
	}

	@Test
	public void rowDrawnAgainKeepsItsDownloadAndTakesACoverWithoutExtension() {
		// getView with no recycled view builds a fresh row, which shows whether the download state
		// lives outside the row view.
		results.getAdapter().getView(0, null, results).findViewById(R.id.download).performClick();
		// Clears the service started by the first click, so the next started service is the
		// cancel.
		shadowOf(search).clearStartedServices();
		TextView again = results.getAdapter().getView(0, null, results).findViewById(R.id.download);
		assertEquals("取消下载", again.getText().toString());
		again.performClick();
		// The cancel goes out as a service start carrying remove=true.
		assertTrue(shadowOf(search).getNextStartedService().getBooleanExtra("remove", false));
		((BookMasterModel) results.getItemAtPosition(1)).setPic("http://127.0.0.1:" + server.port() + "/covers/cover1");
		// Row 1 now has a cover url with no file extension, and it must still draw with the plain
		// download label.
		assertEquals("下载", ((TextView) results.getAdapter().getView(1, null, results).findViewById(R.id.download)).getText().toString());
	}

	@Test
	public void emptyOrSameKeywordDoesNothing() {
		// An empty keyword leaves the hot words showing.
		searchFor("");
		assertTrue(hotWordsShown());
		searchFor("of");
		assertTrue(hotWordsShown());
		// After "of" the hot words are still shown and the same ten rows remain.
		assertEquals(10, results.getCount() - 1);
	}

	@Test
	public void pagingStopsAfterTheShortLastPage() {
		// The footer is the adapter's last item; a click on it starts a load through XListView's
		// footer listener.
		View footer = results.getAdapter().getView(results.getCount() - 1, null, results);
		View more = footer.findViewById(R.id.xlistview_footer_content);
		footer.performClick();
		TestApp.idle();
		// The first tap brings the total to 20, and loading stays on, so the footer content is
		// still visible.
		assertEquals(20, results.getCount() - 1);
		assertEquals(View.VISIBLE, more.getVisibility());
		footer.performClick();
		TestApp.idle();
		// The next page has only four rows, 24 in all, and the footer content is then hidden.
		assertEquals(24, results.getCount() - 1);
		assertEquals("午夜列车", ((BookMasterModel) results.getItemAtPosition(23)).getName());
		assertEquals(View.GONE, more.getVisibility());
		footer.performClick();
		TestApp.idle();
		// With loading off, another tap adds nothing.
		assertEquals(24, results.getCount() - 1);
	}
}
