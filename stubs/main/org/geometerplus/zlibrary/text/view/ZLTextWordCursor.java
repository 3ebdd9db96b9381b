// Stand-in for the reader engine's ZLTextWordCursor: a place in the text, here the start of a paragraph.
package org.geometerplus.zlibrary.text.view;

public final class ZLTextWordCursor {
	private final int myParagraphIndex;

	public ZLTextWordCursor(int paragraphIndex) {
		myParagraphIndex = paragraphIndex;
	}

	public int getParagraphIndex() {
		return myParagraphIndex;
	}

	public boolean isEndOfParagraph() {
		return false;
	}
}
