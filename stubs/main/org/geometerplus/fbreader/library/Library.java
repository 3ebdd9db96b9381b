// Stand-in for the reader engine's Library: the saved bookmarks, in memory.
package org.geometerplus.fbreader.library;

import java.util.ArrayList;
import java.util.List;

public final class Library {
	private static Library ourInstance;

	public static Library Instance() {
		if (ourInstance == null) {
			ourInstance = new Library();
		}
		return ourInstance;
	}

	final ArrayList<Bookmark> myBookmarks = new ArrayList<Bookmark>();

	private Library() {
	}

	public List<Bookmark> allBookmarks() {
		return new ArrayList<Bookmark>(myBookmarks);
	}
}
