/*
 * Robolectric tests of the bookmark screen. Each test opens the reader, adds a second book from a
 * file and saves one bookmark in each of the two books. The tests check the following: only the
 * open book's bookmarks are listed, and adding at an already marked spot is refused with a toast.
 * Edit mode reveals the delete buttons, and changes reach the Library on pause. Tapping a bookmark
 * opens its book, or shows an error when the book can't be found.
 */
package com.branerio;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.branerio.activity.BookmarkActivity;
import com.branerio.koob9d2ecba7a3c9810f57fc42c7800c34db.R;

import java.io.File;
import java.nio.file.Files;
import java.util.Collection;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.library.Book;
import org.geometerplus.fbreader.library.Bookmark;
import org.geometerplus.fbreader.library.Library;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookmarkActivityTest {
	private FBReader reader;
	private FBReaderApp app;
	private Book other;
	/**
	 * Belongs to book id 1, the book the reader is taken back to in the tap test.
	 */
	private final Bookmark mark = new Bookmark(1, 6, "他说自己", true);

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
		reader = TestApp.startReader();
		app = (FBReaderApp) ZLApplication.Instance();
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "other.txt");
		// A small text file makes a second book, so each test has a bookmark outside the open
		// book.
		Files.write(file.toPath(), "别的书\n第二段".getBytes("UTF-8"));
		other = Book.getByFile(file);
		mark.save();
		new Bookmark(other.getId(), 1, "第二段", true).save();
	}

	private static ListView list(BookmarkActivity a) {
		ListView list = a.getListView();
		shadowOf(list).populateItems();
		return list;
	}

	private static String row(ListView list, int i) {
		return ((TextView) list.getChildAt(i).findViewById(R.id.bookmark_item_text_new)).getText().toString();
	}

	private String page() {
		return ((TextView) reader.findViewById(R.id.main_view)).getText().toString();
	}

	@Test
	public void listsThisBooksBookmarksAndAddsOnlyNewOnes() {
		ActivityController<BookmarkActivity> c = Robolectric.buildActivity(BookmarkActivity.class).setup();
		ListView list = list(c.get());
		// Only the open book's bookmark is listed, though two are saved.
		assertEquals(1, list.getChildCount());
		assertEquals("他说自己", row(list, 0));
		c.get().findViewById(R.id.panel_bookmark_add).performClick();
		// The second add is at the same spot as the first, so it is refused with the toast.
		c.get().findViewById(R.id.panel_bookmark_add).performClick();
		assertEquals("该书签已存在,不可重复添加", ShadowToast.getTextOfLatestToast());
		list = list(c.get());
		assertEquals(2, list.getChildCount());
		// The new bookmark is listed first and reads the first chapter's title.
		assertEquals("第一章 河边的书店", row(list, 0));
		// After pause the Library holds the two saved marks plus the new one.
		c.pause();
		assertEquals(3, Library.Instance().allBookmarks().size());
		// The added mark equals one for book 1 at position 0 with empty text.
		assertTrue(Library.Instance().allBookmarks().contains(new Bookmark(1, 0, "", true)));
	}

	@Test
	public void editShowsDeleteButtonsAndDeleteRemovesBookmark() {
		ActivityController<BookmarkActivity> c = Robolectric.buildActivity(BookmarkActivity.class).setup();
		View del = list(c.get()).getChildAt(0).findViewById(R.id.panel_bookmark_del);
		// Delete buttons exist but stay invisible until edit mode.
		assertEquals(View.INVISIBLE, del.getVisibility());
		c.get().findViewById(R.id.panel_bookmark_edit).performClick();
		assertEquals(View.VISIBLE, del.getVisibility());
		del.performClick();
		assertEquals(0, list(c.get()).getChildCount());
		c.pause();
		// After pause the Library no longer holds the mark and keeps only the other book's.
		assertFalse(Library.Instance().allBookmarks().contains(mark));
		assertEquals(1, Library.Instance().allBookmarks().size());
	}

	@Test
	public void editWithNoBookOpenOnlyTogglesTheButton() {
		app.Model = null;
		ImageButton edit = Robolectric.buildActivity(BookmarkActivity.class).setup().get().findViewById(R.id.panel_bookmark_edit);
		edit.performClick();
		// getCreatedFromResId tells which drawable resource the button now shows.
		assertEquals(R.drawable.light_edit_sel, shadowOf(edit.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void tapGoesToBookmarkOrItsBookElseShowsError() {
		BookmarkActivity a = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
		// With its own book open, the tap moves to the mark and closes the screen.
		shadowOf(list(a)).performItemClick(0);
		assertEquals("他说自己走了很远的路，只为找一本小时候读过、却忘了名字的书。", page());
		assertTrue(a.isFinishing());
		a = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
		// With the other book open, the tap must reopen book 1 before moving to the mark.
		app.openBook(other, null, null);
		shadowOf(list(a)).performItemClick(0);
		assertEquals(1, app.Model.Book.getId());
		assertEquals("他说自己走了很远的路，只为找一本小时候读过、却忘了名字的书。", page());
		assertTrue(a.isFinishing());
		a = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
		app.openBook(other, null, null);
		((Collection<?>) ReflectionHelpers.getStaticField(Book.class, "ourBooks")).clear();
		// Book's static ourBooks was just cleared by reflection, so book 1 can't be found. The
		// toast shows, the screen stays open and the other book stays on the page.
		shadowOf(list(a)).performItemClick(0);
		assertEquals("无法打开这本书", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		assertEquals("别的书", page());
	}
}
