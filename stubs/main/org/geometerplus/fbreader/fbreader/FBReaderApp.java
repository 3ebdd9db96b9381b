// Stand-in for the reader engine's FBReaderApp: the open book, where the reader is in it, and the reader's settings.
package org.geometerplus.fbreader.fbreader;

import android.widget.RelativeLayout;

import com.branerio.koob9d2ecba7a3c9810f57fc42c7800c34db.R;

import java.io.IOException;
import java.util.List;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.util.UIUtil;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.library.Book;
import org.geometerplus.fbreader.library.Bookmark;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.options.ZLBooleanOption;
import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.core.view.ZLView;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.text.view.ZLTextView;

public final class FBReaderApp extends ZLApplication {
	public final ZLBooleanOption FooterShowProgressOption = new ZLBooleanOption(true);
	public final ZLBooleanOption FooterShowClockOption = new ZLBooleanOption(true);
	public final ZLBooleanOption FooterShowBatteryOption = new ZLBooleanOption(true);

	public final ZLTextView BookTextView = new ZLTextView() {
		@Override
		public Animation getAnimationType() {
			return ScrollingPreferences.Instance().AnimationOption.getValue();
		}
	};

	// Null until a book is open.
	public BookModel Model;

	private final ColorProfile myLightProfile = new ColorProfile(new ZLColor(255, 255, 255));
	private final ColorProfile myDarkProfile = new ColorProfile(new ZLColor(0, 0, 0));
	private String myColorProfileName = "defaultLight";

	private FBReader myActivity;

	// The reader activity now on screen: it shows the pages and holds the popups.
	public void setActivity(FBReader activity) {
		myActivity = activity;
	}

	// Loads the book, goes to the bookmark if one is given, shows the page, then runs postAction.
	// A book that cannot be read leaves the open one as it was.
	public void openBook(Book book, Bookmark bookmark, Runnable postAction) {
		try {
			Model = new BookModel(book);
		} catch (IOException e) {
			UIUtil.showErrorMessage(myActivity, "cannotOpenBook");
			return;
		}
		BookTextView.setModel(Model.Paragraphs);
		if (bookmark != null) {
			BookTextView.gotoPosition(bookmark.getParagraphIndex(), 0, 0);
		}
		showBookTextView();
		if (postAction != null) {
			postAction.run();
		}
	}

	public ZLTextView getTextView() {
		return BookTextView;
	}

	public ZLView getCurrentView() {
		return BookTextView;
	}

	public ZLViewWidget getViewWidget() {
		return myActivity;
	}

	public void showBookTextView() {
		getViewWidget().repaint();
	}

	public void clearTextCaches() {
		BookTextView.clearCaches();
	}

	public String getColorProfileName() {
		return myColorProfileName;
	}

	public void setColorProfileName(String name) {
		myColorProfileName = name;
	}

	public ColorProfile getColorProfile() {
		return "defaultDark".equals(myColorProfileName) ? myDarkProfile : myLightProfile;
	}

	// The last chapter at or before the current paragraph, else the first; the root if there are none.
	public TOCTree getCurrentTOCElement() {
		final List<TOCTree> chapters = Model.TOCTree.subTrees();
		if (chapters.isEmpty()) {
			return Model.TOCTree;
		}
		final int paragraph = BookTextView.getStartCursor().getParagraphIndex();
		TOCTree current = chapters.get(0);
		for (TOCTree chapter : chapters) {
			if (chapter.getReference().ParagraphIndex <= paragraph) {
				current = chapter;
			}
		}
		return current;
	}

	// The chapter before the current one; the first stays the first.
	public TOCTree getPreviousTOCElement() {
		final TOCTree current = getCurrentTOCElement();
		final List<TOCTree> chapters = Model.TOCTree.subTrees();
		final int index = chapters.indexOf(current);
		return index > 0 ? chapters.get(index - 1) : current;
	}

	// The chapter after the current one; the last stays the last.
	public TOCTree getNextTOCElement() {
		final TOCTree current = getCurrentTOCElement();
		final List<TOCTree> chapters = Model.TOCTree.subTrees();
		final int index = chapters.indexOf(current);
		return index >= 0 && index < chapters.size() - 1 ? chapters.get(index + 1) : current;
	}

	// A bookmark at the current paragraph, its text cut to maxLength. It is kept only once saved.
	public Bookmark addBookmark(int maxLength, boolean visible) {
		final int paragraph = BookTextView.getStartCursor().getParagraphIndex();
		String text = Model.Paragraphs.get(paragraph);
		if (text.length() > maxLength) {
			text = text.substring(0, maxLength);
		}
		return new Bookmark(Model.Book.getId(), paragraph, text, visible);
	}

	// Would mark the spot left by a jump; this stand-in keeps no history of such spots.
	public void addInvisibleBookmark() {
	}

	public void gotoBookmark(Bookmark bookmark) {
		BookTextView.gotoPosition(bookmark.getParagraphIndex(), 0, 0);
		showBookTextView();
	}

	// Builds the popup's panel in the reader activity (the popup keeps one it already has), then shows it.
	@Override
	public void showPopup(String id) {
		((org.geometerplus.android.fbreader.PopupPanel) getPopupById(id)).createControlPanel(
				myActivity, (RelativeLayout) myActivity.findViewById(R.id.root_view));
		super.showPopup(id);
	}

	@Override
	public void closeWindow() {
		myActivity.finish();
	}
}
