// Stand-in for the reader engine's ZLView: a view of the book and its page-turn animation.
package org.geometerplus.zlibrary.core.view;

public abstract class ZLView {
	public static enum Animation {
		none, curl, slide, shift
	}

	public abstract Animation getAnimationType();
}
