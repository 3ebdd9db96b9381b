// Stand-in for the reader engine's Book: a book file and its id.
package org.geometerplus.fbreader.library;

import java.io.File;
import java.util.ArrayList;

public final class Book {
	// The books opened so far; a book's id is its place in this list, from 1.
	private static final ArrayList<Book> ourBooks = new ArrayList<Book>();

	public static Book getByFile(File file) {
		for (Book book : ourBooks) {
			if (book.myFile.equals(file)) {
				return book;
			}
		}
		final Book book = new Book(ourBooks.size() + 1, file);
		ourBooks.add(book);
		return book;
	}

	public static Book getById(long id) {
		for (Book book : ourBooks) {
			if (book.myId == id) {
				return book;
			}
		}
		return null;
	}

	private final long myId;
	private final File myFile;

	private Book(long id, File file) {
		myId = id;
		myFile = file;
	}

	public long getId() {
		return myId;
	}

	public File getFile() {
		return myFile;
	}
}
