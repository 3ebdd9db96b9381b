// Stand-in for the reader engine's option base: a setting kept in memory.
package org.geometerplus.zlibrary.core.options;

public class ZLOption<T> {
	private T myValue;

	public ZLOption(T defaultValue) {
		myValue = defaultValue;
	}

	public T getValue() {
		return myValue;
	}

	public void setValue(T value) {
		myValue = value;
	}
}
