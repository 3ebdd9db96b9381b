/*
 * Unit checks of two helpers. ThemeResource.getResourceId maps a resource name and a theme number
 * to a drawable id. MyStream.Trim wraps a stream so that it reads with empty lines dropped and the
 * rest joined.
 */
package com.branerio;

import com.branerio.base.ThemeResource;
import com.branerio.koob9d2ecba7a3c9810f57fc42c7800c34db.R;
import com.branerio.net.MyStream;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	@Before
	public void setUp() throws Exception {
		TestApp.reset();
	}

	@Test
	public void themeResourceIdIsLookedUpByNameAndType() {
		// Theme numbers -1 and 4 both give -1, while a name with no resources gives 0.
		assertEquals(-1, ThemeResource.getResourceId(ThemeResource.RES_TOC, -1));
		assertEquals(-1, ThemeResource.getResourceId(ThemeResource.RES_TOC, 4));
		assertEquals(0, ThemeResource.getResourceId("RES_NONE", 0));
		assertEquals(R.drawable.dark_catalog_sel,
				ThemeResource.getResourceId(ThemeResource.RES_TOC, ThemeResource.THEME_DARK_SELECTED));
		assertEquals(R.drawable.light_chapter_last,
				ThemeResource.getResourceId(ThemeResource.RES_CHAPTER_LAST, ThemeResource.THEME_LIGHT));
	}

	@Test
	public void nightIconIsOrderedByState() {
		// Both ids are light_ drawables: for the night icon the sel form marks the dark theme, not
		// a selected state.
		assertEquals(R.drawable.light_darkstyle_nor,
				ThemeResource.getResourceId(ThemeResource.RES_NIGHT, ThemeResource.THEME_LIGHT_SELECTED));
		assertEquals(R.drawable.light_darkstyle_sel,
				ThemeResource.getResourceId(ThemeResource.RES_NIGHT, ThemeResource.THEME_DARK));
	}

	@Test
	public void trimDropsEmptyLinesAndJoinsTheRest() throws Exception {
		byte[] text = "{\"a\":\n\n \"书\"\r\n}\n".getBytes(StandardCharsets.UTF_8);
		byte[] trimmed = MyStream.Trim(new ByteArrayInputStream(text)).readAllBytes();
		// The blank line and the \r are gone and the lines meet with nothing between them. The
		// space that leads the third line stays, and the multibyte character survives.
		assertEquals("{\"a\": \"书\"}", new String(trimmed, StandardCharsets.UTF_8));
	}
}
