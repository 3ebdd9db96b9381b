// Stand-in for the reader engine's ZLEnumOption: an enum setting kept in memory.
package org.geometerplus.zlibrary.core.options;

public final class ZLEnumOption<T extends Enum<T>> extends ZLOption<T> {
	public ZLEnumOption(T defaultValue) {
		super(defaultValue);
	}
}
