// Stand-in for the reader engine's ZLTextView: a text laid out one paragraph to a page.
package org.geometerplus.zlibrary.text.view;

import java.util.Collections;
import java.util.List;

import org.geometerplus.zlibrary.core.view.ZLView;

public abstract class ZLTextView extends ZLView {
	public static class PagePosition {
		public final int Current;
		public final int Total;

		PagePosition(int current, int total) {
			Current = current;
			Total = total;
		}
	}

	private List<String> myParagraphs = Collections.emptyList();
	private int myParagraphIndex;

	// Shows the given paragraphs from the first one.
	public final void setModel(List<String> paragraphs) {
		myParagraphs = paragraphs;
		myParagraphIndex = 0;
	}

	public final PagePosition pagePosition() {
		return new PagePosition(myParagraphIndex + 1, myParagraphs.size());
	}

	public final void gotoHome() {
		gotoPosition(0, 0, 0);
	}

	public final void gotoPage(int page) {
		gotoPosition(page - 1, 0, 0);
	}

	// Only the paragraph counts here; it is kept within the text.
	public final void gotoPosition(int paragraphIndex, int wordIndex, int charIndex) {
		myParagraphIndex = Math.max(0, Math.min(paragraphIndex, myParagraphs.size() - 1));
	}

	public final ZLTextWordCursor getStartCursor() {
		return new ZLTextWordCursor(myParagraphIndex);
	}

	// Nothing is laid out ahead here, so there is nothing to clear.
	public final void clearCaches() {
	}
}
