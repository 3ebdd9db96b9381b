/*
 * Checks which text the reader activity shows on its first page. With no intent data it opens the
 * book the app ships; with a file Uri as ACTION_VIEW data it opens that file and shows its first
 * paragraph.
 */
package com.branerio;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.branerio.koob9d2ecba7a3c9810f57fc42c7800c34db.R;

import java.io.File;
import java.nio.file.Files;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
	@Before
	public void setUp() throws Exception {
		TestApp.reset();
	}

	@Test
	public void readerShowsFirstPageOfShippedBook() {
		// startReader also idles the main looper, so work the activity posted is done before the
		// text is read.
		FBReader reader = TestApp.startReader();
		assertEquals("第一章 河边的书店", ((TextView) reader.findViewById(R.id.main_view)).getText().toString());
	}

	@Test
	public void readerShowsFirstParagraphOfBookGivenAsIntentData() throws Exception {
		File book = new File(RuntimeEnvironment.getApplication().getFilesDir(), "given.txt");
		// Three lines; only the first, before the #-marked heading line, is expected on the first
		// page.
		Files.write(book.toPath(), "小书的开头\n#第一章\n正文".getBytes("UTF-8"));
		FBReader reader = Robolectric.buildActivity(FBReader.class,
				new Intent(Intent.ACTION_VIEW, Uri.fromFile(book))).setup().get();
		assertEquals("小书的开头", ((TextView) reader.findViewById(R.id.main_view)).getText().toString());
	}
}
