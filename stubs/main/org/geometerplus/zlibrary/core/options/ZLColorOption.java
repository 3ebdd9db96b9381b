// Stand-in for the reader engine's ZLColorOption: a colour setting kept in memory.
package org.geometerplus.zlibrary.core.options;

import org.geometerplus.zlibrary.core.util.ZLColor;

public final class ZLColorOption extends ZLOption<ZLColor> {
	public ZLColorOption(ZLColor defaultValue) {
		super(defaultValue);
	}
}
