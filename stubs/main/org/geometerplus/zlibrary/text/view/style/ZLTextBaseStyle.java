// Stand-in for the reader engine's ZLTextBaseStyle: the text's font size and line spacing.
package org.geometerplus.zlibrary.text.view.style;

import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;

public final class ZLTextBaseStyle {
	// In sp.
	public final ZLIntegerRangeOption FontSizeOption = new ZLIntegerRangeOption(10, 40, 18);
	// In tenths of the font's line height: 12 is 1.2 lines.
	public final ZLIntegerRangeOption LineSpaceOption = new ZLIntegerRangeOption(5, 20, 12);

	ZLTextBaseStyle() {
	}
}
