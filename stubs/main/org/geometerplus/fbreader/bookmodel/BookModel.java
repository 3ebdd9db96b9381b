// Stand-in for the reader engine's BookModel: a book read from a plain UTF-8 text file.
package org.geometerplus.fbreader.bookmodel;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.library.Book;

public final class BookModel {
	public final Book Book;
	public final TOCTree TOCTree = new TOCTree();
	public final List<String> Paragraphs = new ArrayList<String>();

	// Each non-empty line is a paragraph; a line starting with "#" is also a chapter title.
	public BookModel(Book book) throws IOException {
		Book = book;
		final BufferedReader reader = new BufferedReader(
				new InputStreamReader(new FileInputStream(book.getFile()), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0) {
					continue;
				}
				if (line.startsWith("#")) {
					line = line.substring(1).trim();
					new TOCTree(TOCTree, line, Paragraphs.size());
				}
				Paragraphs.add(line);
			}
		} finally {
			reader.close();
		}
	}
}
