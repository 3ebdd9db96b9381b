// Stand-in for the reader engine's ZLResource: user texts looked up by key.
package org.geometerplus.zlibrary.core.resources;

import java.util.HashMap;

public final class ZLResource {
	private static final HashMap<String, String> ourValues = new HashMap<String, String>();

	static {
		ourValues.put("cannotOpenBook", "无法打开这本书");
	}

	public static ZLResource resource(String key) {
		return new ZLResource(key);
	}

	private final String myKey;

	private ZLResource(String key) {
		myKey = key;
	}

	// The text for the key; a key without a text gives the key itself.
	public String getValue() {
		final String value = ourValues.get(myKey);
		return value != null ? value : myKey;
	}
}
