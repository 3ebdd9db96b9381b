// Stand-in for the reader engine's Bookmark: a place in a book with a bit of its text.
package org.geometerplus.fbreader.library;

import java.util.Comparator;

public final class Bookmark {
	// The most recently made or opened first.
	public static class ByTimeComparator implements Comparator<Bookmark> {
		public int compare(Bookmark bm0, Bookmark bm1) {
			return bm0.myTime > bm1.myTime ? -1 : (bm0.myTime < bm1.myTime ? 1 : 0);
		}
	}

	private final long myBookId;
	private final int myParagraphIndex;
	private final String myText;
	private final boolean myIsVisible;
	private long myTime = System.currentTimeMillis();

	public Bookmark(long bookId, int paragraphIndex, String text, boolean isVisible) {
		myBookId = bookId;
		myParagraphIndex = paragraphIndex;
		myText = text;
		myIsVisible = isVisible;
	}

	public long getBookId() {
		return myBookId;
	}

	public int getParagraphIndex() {
		return myParagraphIndex;
	}

	public String getText() {
		return myText;
	}

	public void onOpen() {
		myTime = System.currentTimeMillis();
	}

	// Only visible bookmarks are kept, each place once.
	public void save() {
		if (myIsVisible && !Library.Instance().myBookmarks.contains(this)) {
			Library.Instance().myBookmarks.add(this);
		}
	}

	public void delete() {
		Library.Instance().myBookmarks.remove(this);
	}

	// One book at one paragraph is one bookmark.
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Bookmark)) {
			return false;
		}
		final Bookmark bookmark = (Bookmark) o;
		return bookmark.myBookId == myBookId && bookmark.myParagraphIndex == myParagraphIndex;
	}

	@Override
	public int hashCode() {
		return (int) myBookId * 31 + myParagraphIndex;
	}
}
