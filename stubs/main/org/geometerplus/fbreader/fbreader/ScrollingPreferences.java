// Stand-in for the reader engine's ScrollingPreferences: how pages turn.
package org.geometerplus.fbreader.fbreader;

import org.geometerplus.zlibrary.core.options.ZLEnumOption;
import org.geometerplus.zlibrary.core.view.ZLView;

public final class ScrollingPreferences {
	private static ScrollingPreferences ourInstance;

	public static ScrollingPreferences Instance() {
		if (ourInstance == null) {
			ourInstance = new ScrollingPreferences();
		}
		return ourInstance;
	}

	public final ZLEnumOption<ZLView.Animation> AnimationOption =
			new ZLEnumOption<ZLView.Animation>(ZLView.Animation.slide);

	private ScrollingPreferences() {
	}
}
