// Stand-in for the reader engine's ZLColor: an RGB colour value.
package org.geometerplus.zlibrary.core.util;

public final class ZLColor {
	public final short Red;
	public final short Green;
	public final short Blue;

	public ZLColor(int r, int g, int b) {
		Red = (short) r;
		Green = (short) g;
		Blue = (short) b;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ZLColor)) {
			return false;
		}
		final ZLColor color = (ZLColor) o;
		return color.Red == Red && color.Green == Green && color.Blue == Blue;
	}

	@Override
	public int hashCode() {
		return (Red << 16) + (Green << 8) + Blue;
	}
}
