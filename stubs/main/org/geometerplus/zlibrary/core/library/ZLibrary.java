// Stand-in for the reader engine's ZLibrary: the library singleton and its screen options.
package org.geometerplus.zlibrary.core.library;

import org.geometerplus.zlibrary.core.options.ZLStringOption;

public abstract class ZLibrary {
	private static ZLibrary ourImplementation;

	public static ZLibrary Instance() {
		return ourImplementation;
	}

	// "system", "landscape" or "portrait".
	public final ZLStringOption OrientationOption = new ZLStringOption("system");

	protected ZLibrary() {
		ourImplementation = this;
	}

	public abstract int getPixelHeight();
}
