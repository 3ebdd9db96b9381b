// Stand-in for the reader engine's ZLBooleanOption: a boolean setting kept in memory.
package org.geometerplus.zlibrary.core.options;

public final class ZLBooleanOption extends ZLOption<Boolean> {
	public ZLBooleanOption(boolean defaultValue) {
		super(defaultValue);
	}
}
