/*
 * Robolectric tests of the table-of-contents screen, opened over a running reader. It lists the
 * book's four chapters and marks the one holding the current position. A tap on a chapter jumps
 * there and closes the screen, and its bookmark button opens BookmarkActivity and also closes it.
 */
package com.branerio;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.branerio.activity.BookTOCActivity;
import com.branerio.activity.BookmarkActivity;
import com.branerio.koob9d2ecba7a3c9810f57fc42c7800c34db.R;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookTOCActivityTest {
	private FBReader reader;

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
		reader = TestApp.startReader();
	}

	private BookTOCActivity open() {
		return Robolectric.buildActivity(BookTOCActivity.class).setup().get();
	}

	@Test
	public void listsChaptersMarksCurrentAndTapGoesThere() {
		((FBReaderApp) ZLApplication.Instance()).BookTextView.gotoPosition(9, 0, 0);
		// The reader was moved to position 9 just above; the icon check expects that to fall in
		// the third chapter, row 2.
		BookTOCActivity toc = open();
		ListView list = toc.getListView();
		// populateItems lays the rows out so getChildAt can find them.
		shadowOf(list).populateItems();
		assertEquals(4, list.getChildCount());
		for (int i = 0; i < 4; i++) {
			View row = list.getChildAt(i);
			assertEquals(i == 2, row.findViewById(R.id.toc_tree_item_icon).getVisibility() == View.VISIBLE);
		}
		assertEquals("第四章 铃声", ((TextView) list.getChildAt(3).findViewById(R.id.toc_item_text)).getText().toString());
		shadowOf(list).performItemClick(3);
		// After the tap, the reader's main view shows the chosen chapter's title.
		assertEquals("第四章 铃声", ((TextView) reader.findViewById(R.id.main_view)).getText().toString());
		assertTrue(toc.isFinishing());
	}

	@Test
	public void bookmarkButtonOpensBookmarks() {
		BookTOCActivity toc = open();
		toc.findViewById(R.id.panel_fav).performClick();
		assertEquals(BookmarkActivity.class.getName(),
				shadowOf(toc).getNextStartedActivity().getComponent().getClassName());
		assertTrue(toc.isFinishing());
	}
}
