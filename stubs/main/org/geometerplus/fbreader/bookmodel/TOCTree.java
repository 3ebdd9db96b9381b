// Stand-in for the reader engine's TOCTree: a table of contents entry and the paragraph it points to.
package org.geometerplus.fbreader.bookmodel;

import org.geometerplus.zlibrary.core.tree.ZLTree;

public final class TOCTree extends ZLTree<TOCTree> {
	public static final class Reference {
		public final int ParagraphIndex;

		private Reference(int paragraphIndex) {
			ParagraphIndex = paragraphIndex;
		}
	}

	private final String myText;
	private final Reference myReference;

	// The root: no text, no reference.
	TOCTree() {
		super(null);
		myText = null;
		myReference = null;
	}

	TOCTree(TOCTree parent, String text, int paragraphIndex) {
		super(parent);
		myText = text;
		myReference = new Reference(paragraphIndex);
	}

	public String getText() {
		return myText;
	}

	public Reference getReference() {
		return myReference;
	}
}
