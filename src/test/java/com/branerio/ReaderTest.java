package com.branerio;

import android.widget.TextView;

import com.branerio.koob9d2ecba7a3c9810f57fc42c7800c34db.R;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
	@Before
	public void setUp() throws Exception {
		TestApp.reset();
	}

	@Test
	public void readerShowsFirstPageOfShippedBook() {
		FBReader reader = TestApp.startReader();
		assertEquals("第一章 河边的书店", ((TextView) reader.findViewById(R.id.main_view)).getText().toString());
	}
}
