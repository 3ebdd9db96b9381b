// Stand-in for the reader engine's ZLIntegerRangeOption: an integer setting kept in memory within min..max.
package org.geometerplus.zlibrary.core.options;

public final class ZLIntegerRangeOption {
	private final int myMinValue;
	private final int myMaxValue;
	private int myValue;

	public ZLIntegerRangeOption(int minValue, int maxValue, int defaultValue) {
		myMinValue = minValue;
		myMaxValue = maxValue;
		setValue(defaultValue);
	}

	public int getValue() {
		return myValue;
	}

	// A value outside the range is set to the nearest end.
	public void setValue(int value) {
		myValue = Math.max(myMinValue, Math.min(myMaxValue, value));
	}
}
