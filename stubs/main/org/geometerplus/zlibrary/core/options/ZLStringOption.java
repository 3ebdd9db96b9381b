// Stand-in for the reader engine's ZLStringOption: a text setting kept in memory.
package org.geometerplus.zlibrary.core.options;

public final class ZLStringOption extends ZLOption<String> {
	public ZLStringOption(String defaultValue) {
		super(defaultValue);
	}
}
