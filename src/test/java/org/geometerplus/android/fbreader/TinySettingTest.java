/*
 * Drives the reader's bottom settings panel, which the menu key opens and closes, on the shipped
 * book unless a test writes its own. It covers the position slider and chapter buttons, font size
 * and line spacing, background colours and day/night, and the buttons that open other screens.
 * Only the store test starts the book server, so tearDown stops it only when set.
 */
package org.geometerplus.android.fbreader;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import bookserver.BookServer;

import com.branerio.TestApp;
import com.branerio.activity.BookTOCActivity;
import com.branerio.activity.BookmarkActivity;
import com.branerio.activity.DetailSettingActivity;
import com.branerio.activity.MoreBookActivity;
import com.branerio.base.GlobalConfig;
import com.branerio.koob9d2ecba7a3c9810f57fc42c7800c34db.R;

import java.io.File;
import java.nio.file.Files;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.text.view.style.ZLTextBaseStyle;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TinySettingTest {
	private FBReader reader;
	private FBReaderApp app;
	private BookServer server;

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
	}

	@After
	public void tearDown() {
		if (server != null) server.stop();
	}

	private void open() {
		reader = TestApp.startReader();
		// This is the engine instance that the reader's onCreate created or reused; tests read its
		// colour profile and panels.
		app = (FBReaderApp) ZLApplication.Instance();
		// A first menu press opens the panel, so every test that calls open starts with it shown.
		menu();
	}

	private void menu() {
		reader.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
	}

	private View view(int id) {
		return reader.findViewById(id);
	}

	private void click(int id) {
		view(id).performClick();
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private int res(int id) {
		View v = view(id);
		// Gives the drawable resource id that an ImageView's image, or else a view's background,
		// was loaded from.
		return shadowOf(v instanceof ImageView ? ((ImageView) v).getDrawable() : v.getBackground()).getCreatedFromResId();
	}

	private String started() {
		// Takes the next started activity off the shadow's queue, so each call checks a new one.
		// It throws a NullPointerException when none was started.
		return shadowOf(reader).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void menuAndTouchUpToggleThePanel() {
		open();
		assertTrue(view(R.id.tiny_setting_postion).isShown());
		menu();
		assertFalse(view(R.id.tiny_setting_postion).isShown());
		menu();
		assertTrue(view(R.id.tiny_setting_postion).isShown());
		((View) view(R.id.tiny_setting_postion).getParent().getParent())
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertFalse(view(R.id.tiny_setting_postion).isShown());
	}

	@Test
	public void sliderMovesPageAndShowsPercent() {
		open();
		SeekBar bar = (SeekBar) view(R.id.ts_position_slider);
		// The shipped book's slider runs 0..14. Position 7 of 14 shows 50% and, below, 4 of 14
		// shows 28%, so the fraction is rounded down; position 0 shows 1%.
		assertEquals(14, bar.getMax());
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		l.onProgressChanged(bar, 7, true);
		assertEquals("老人给他倒了一杯热茶，请他慢慢讲讲那本书里写了什么。", text(R.id.main_view));
		assertEquals("全书的50%", text(R.id.ts_position_text));
		assertEquals("已到达第一页", ShadowToast.getTextOfLatestToast());
		l.onProgressChanged(bar, 14, true);
		assertEquals("全书的100%", text(R.id.ts_position_text));
		l.onProgressChanged(bar, 0, true);
		assertEquals("第一章 河边的书店", text(R.id.main_view));
		assertEquals("全书的1%", text(R.id.ts_position_text));
		assertEquals("已到达最后一页", ShadowToast.getTextOfLatestToast());
		TinySettingPopup popup = (TinySettingPopup) app.getPopupById(TinySettingPopup.ID);
		// Arguments just outside 0..100 render as empty text.
		assertEquals("", popup.renderProgressText(-1));
		assertEquals("", popup.renderProgressText(101));
	}

	@Test
	public void chapterButtonsMoveToChapterAndSyncSlider() {
		open();
		click(R.id.ts_position_next);
		assertEquals("第二章 雨夜的来客", text(R.id.main_view));
		// The slider follows the chapter jump: the second chapter starts at position 4.
		assertEquals(4, ((SeekBar) view(R.id.ts_position_slider)).getProgress());
		assertEquals("全书的28%", text(R.id.ts_position_text));
		click(R.id.ts_position_pre);
		assertEquals("第一章 河边的书店", text(R.id.main_view));
	}

	@Test
	public void onePageBookShowsThePanel() throws Exception {
		File one = new File(RuntimeEnvironment.getApplication().getFilesDir(), "one.txt");
		Files.write(one.toPath(), "只有一页".getBytes("UTF-8"));
		// A book of one short paragraph still shows a percent text, 1%, when the panel opens.
		reader = Robolectric.buildActivity(FBReader.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(one))).setup().get();
		menu();
		assertEquals("全书的1%", text(R.id.ts_position_text));
	}

	@Test
	public void fontAndLineButtonsChangeOptions() {
		open();
		click(R.id.panel_display);
		// The display button swaps the position part of the panel for the display part.
		assertTrue(view(R.id.tiny_setting_display).isShown());
		assertFalse(view(R.id.tiny_setting_postion).isShown());
		// The style is read once; the buttons change its options in place, so the asserts below
		// see the new values.
		ZLTextBaseStyle style = ZLTextStyleCollection.Instance().getBaseStyle();
		click(R.id.ts_font_increase);
		// One step up from the starting size 18 gives 20, and the decrease returns to 18.
		assertEquals(20, style.FontSizeOption.getValue());
		assertEquals("字号20", ShadowToast.getTextOfLatestToast());
		click(R.id.ts_font_decrease);
		assertEquals("字号18", ShadowToast.getTextOfLatestToast());
		click(R.id.ts_line_increase);
		// Line spacing moves by one from 12. The last assert shows that the line buttons leave the
		// font size alone.
		assertEquals(13, style.LineSpaceOption.getValue());
		assertEquals("行距13", ShadowToast.getTextOfLatestToast());
		click(R.id.ts_line_decrease);
		assertEquals("行距12", ShadowToast.getTextOfLatestToast());
		assertEquals(18, style.FontSizeOption.getValue());
	}

	@Test
	public void colourButtonsAndDayNightToggle() {
		open();
		assertEquals(R.drawable.light_hfb_left_sel, res(R.id.ts_color_book));
		click(R.id.ts_color_green);
		assertEquals(TinySettingBase.GREEN, app.getColorProfile().BackgroundOption.getValue());
		assertEquals(R.drawable.light_hfb_mid_sel, res(R.id.ts_color_green));
		// Selecting green moves the sel drawable to it and turns the book button back to nor.
		assertEquals(R.drawable.light_hfb_left_nor, res(R.id.ts_color_book));
		click(R.id.panel_daynight);
		assertEquals("defaultDark", app.getColorProfileName());
		assertEquals(R.drawable.light_darkstyle_sel, res(R.id.panel_daynight));
		// Picking a colour while dark returns to the light profile with that colour.
		click(R.id.ts_color_pink);
		assertEquals("defaultLight", app.getColorProfileName());
		assertEquals(TinySettingBase.PINK, app.getColorProfile().BackgroundOption.getValue());
		assertEquals(R.drawable.light_darkstyle_nor, res(R.id.panel_daynight));
		click(R.id.panel_daynight);
		assertEquals("defaultDark", app.getColorProfileName());
		// Back in the dark profile the background is black, not the pink chosen before.
		assertEquals(new ZLColor(0, 0, 0), app.getColorProfile().BackgroundOption.getValue());
	}

	@Test
	public void panelButtonsOpenScreensButNoStoreUnlessOffered() {
		open();
		click(R.id.panel_morebook);
		// With no server started, the store flag stays false as reset left it, so the store button
		// starts nothing.
		assertNull(shadowOf(reader).getNextStartedActivity());
		click(R.id.panel_toc);
		assertEquals(BookTOCActivity.class.getName(), started());
		assertFalse(view(R.id.tiny_setting_postion).isShown());
		// Each screen-opening button hides the panel, so menu reopens it before the next click.
		menu();
		click(R.id.panel_fav);
		assertEquals(BookmarkActivity.class.getName(), started());
		menu();
		click(R.id.panel_more);
		assertEquals(DetailSettingActivity.class.getName(), started());
	}

	@Test
	public void storeButtonWhenServerOffersIt() throws Exception {
		server = TestApp.startServer();
		reader = TestApp.startReader();
		// The reader's onCreate asks for the store flag on a background thread; this waits until
		// that thread sets the flag.
		TestApp.waitUntil(() -> GlobalConfig.gcShowMoreBook);
		menu();
		click(R.id.panel_morebook);
		Intent intent = shadowOf(reader).getNextStartedActivity();
		assertEquals(MoreBookActivity.class.getName(), intent.getComponent().getClassName());
		// The extra is read with default true, so a missing extra fails as well as a true one.
		assertFalse(intent.getBooleanExtra("INTENT_MOREBOOK", true));
		assertFalse(view(R.id.tiny_setting_postion).isShown());
	}
}
