// Stand-in for the reader engine's ColorProfile: the page colours of one profile.
package org.geometerplus.fbreader.fbreader;

import org.geometerplus.zlibrary.core.options.ZLColorOption;
import org.geometerplus.zlibrary.core.util.ZLColor;

public final class ColorProfile {
	public final ZLColorOption BackgroundOption;

	ColorProfile(ZLColor background) {
		BackgroundOption = new ZLColorOption(background);
	}
}
