/*
 * Drives DetailSettingActivity under Robolectric with the reader started, clicking its switches
 * and buttons. After each click it checks three things. First, the option values held by
 * FBReaderApp, ZLAndroidLibrary and ScrollingPreferences. Second, the drawable each control shows.
 * Third, the window state: fullscreen flag, brightness and requested orientation. open() builds a
 * fresh activity, so calling it mid-test shows that the stored options, not leftover view state,
 * decide what is displayed.
 */
package com.branerio;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.branerio.activity.DetailSettingActivity;
import com.branerio.koob9d2ecba7a3c9810f57fc42c7800c34db.R;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.ScrollingPreferences;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.core.view.ZLView;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidLibrary;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailSettingActivityTest {
	/**
	 * Resource ids of the on and off switch images, compared against what res() reports for each
	 * control.
	 */
	private static final int ON = R.drawable.light_switch_on, OFF = R.drawable.light_switch_off;
	private DetailSettingActivity a;
	private FBReaderApp app;
	private ZLAndroidLibrary lib;

	@Before
	public void setUp() throws Exception {
		TestApp.reset();
		TestApp.startReader();
		app = (FBReaderApp) ZLApplication.Instance();
		lib = (ZLAndroidLibrary) ZLibrary.Instance();
		open();
	}

	private void open() {
		a = Robolectric.buildActivity(DetailSettingActivity.class).setup().get();
	}

	/**
	 * Image views are judged by their drawable and other views by their background; the shadow
	 * reports which resource id that drawable was created from.
	 */
	private int res(int id) {
		View v = a.findViewById(id);
		return shadowOf(v instanceof ImageView ? ((ImageView) v).getDrawable() : v.getBackground()).getCreatedFromResId();
	}

	private void click(int id) {
		a.findViewById(id).performClick();
	}

	private boolean fullScreen() {
		// True when the window's FLAG_FULLSCREEN bit is set.
		return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	@Test
	public void switchesAreStoredShownAndReadBack() {
		// Defaults before any click: chapter shown, screen-off disabled, fullscreen on with the
		// window flag set.
		assertEquals(ON, res(R.id.ds_show_chapter));
		assertEquals(OFF, res(R.id.ds_screen_off));
		assertEquals(ON, res(R.id.ds_show_fullscreen));
		assertTrue(fullScreen());
		click(R.id.ds_show_chapter);
		click(R.id.ds_show_time);
		click(R.id.ds_show_battery);
		click(R.id.ds_screen_off);
		click(R.id.ds_show_fullscreen);
		// One click on each switch flips it. The three footer options turn false, the screen-off
		// level becomes 100, and the status bar is shown, which clears fullscreen on the window at
		// once.
		assertFalse(app.FooterShowProgressOption.getValue());
		assertFalse(app.FooterShowClockOption.getValue());
		assertFalse(app.FooterShowBatteryOption.getValue());
		assertEquals(100, lib.BatteryLevelToTurnScreenOffOption.getValue());
		assertTrue(lib.ShowStatusBarOption.getValue());
		assertFalse(fullScreen());
		assertEquals(OFF, res(R.id.ds_show_battery));
		assertEquals(ON, res(R.id.ds_screen_off));
		// A new activity must read the flipped values back from the stored options.
		open();
		assertEquals(OFF, res(R.id.ds_show_chapter));
		assertEquals(OFF, res(R.id.ds_show_time));
		assertEquals(OFF, res(R.id.ds_show_battery));
		assertEquals(ON, res(R.id.ds_screen_off));
		assertEquals(OFF, res(R.id.ds_show_fullscreen));
		assertFalse(fullScreen());
		// Clicking again sets the screen-off level back to 0 and hides the status bar, so the
		// window is fullscreen again.
		click(R.id.ds_screen_off);
		click(R.id.ds_show_fullscreen);
		assertEquals(0, lib.BatteryLevelToTurnScreenOffOption.getValue());
		assertFalse(lib.ShowStatusBarOption.getValue());
		assertTrue(fullScreen());
	}

	@Test
	public void brightnessFromUserSetsWindowAndOptionWithinOneToHundred() {
		SeekBar bar = (SeekBar) a.findViewById(R.id.ds_bright_seekbar);
		assertEquals(50, bar.getProgress());
		// The listener is called directly so the fromUser flag can be chosen.
		SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
		// Progress 40 from the user maps to window brightness 40/100 = 0.4f and option 40.
		l.onProgressChanged(bar, 40, true);
		assertEquals(0.4f, a.getWindow().getAttributes().screenBrightness, 1e-6);
		assertEquals(40, lib.ScreenBrightnessLevelOption.getValue());
		// Progress 0 is raised to the lowest level 1, giving brightness 1/100 = 0.01f.
		l.onProgressChanged(bar, 0, true);
		assertEquals(0.01f, a.getWindow().getAttributes().screenBrightness, 1e-6);
		assertEquals(1, lib.ScreenBrightnessLevelOption.getValue());
		// A programmatic setProgress reports fromUser as false, so the stored option stays at 1.
		bar.setProgress(70);
		assertEquals(1, lib.ScreenBrightnessLevelOption.getValue());
		// Values above range are capped: 150 becomes 100 and window brightness 1f.
		a.setScreenBrightness(150);
		assertEquals(1f, a.getWindow().getAttributes().screenBrightness, 1e-6);
		assertEquals(100, lib.ScreenBrightnessLevelOption.getValue());
	}

	@Test
	public void animationAndOrientationButtonsAreStoredShownAndReadBack() {
		// Each row of three buttons uses left, mid and right images, _sel for the chosen one and
		// _nor for the rest. Slide animation and auto orientation are the defaults.
		assertEquals(R.drawable.light_hfb_mid_sel, res(R.id.ts_animate_slide));
		assertEquals(R.drawable.light_hfb_right_sel, res(R.id.ts_orient_auto));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, a.getRequestedOrientation());
		// The button id spelled ts_animate_nomral selects curl, and ts_animate_none selects shift.
		click(R.id.ts_animate_nomral);
		assertEquals(ZLView.Animation.curl, ScrollingPreferences.Instance().AnimationOption.getValue());
		assertEquals(R.drawable.light_hfb_left_sel, res(R.id.ts_animate_nomral));
		assertEquals(R.drawable.light_hfb_mid_nor, res(R.id.ts_animate_slide));
		click(R.id.ts_animate_none);
		assertEquals(ZLView.Animation.shift, ScrollingPreferences.Instance().AnimationOption.getValue());
		assertEquals(R.drawable.light_hfb_right_sel, res(R.id.ts_animate_none));
		// Choosing landscape stores "landscape" and applies it to the activity immediately, moving
		// the selected image from auto to landscape.
		click(R.id.ts_orient_landscape);
		assertEquals("landscape", ZLibrary.Instance().OrientationOption.getValue());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
		assertEquals(R.drawable.light_hfb_mid_sel, res(R.id.ts_orient_landscape));
		assertEquals(R.drawable.light_hfb_right_nor, res(R.id.ts_orient_auto));
		click(R.id.ts_orient_portrait);
		assertEquals("portrait", ZLibrary.Instance().OrientationOption.getValue());
		// Reopening shows portrait orientation and shift animation were read back from the
		// options.
		open();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
		assertEquals(R.drawable.light_hfb_right_sel, res(R.id.ts_animate_none));
		assertEquals(R.drawable.light_hfb_left_nor, res(R.id.ts_animate_nomral));
		assertEquals(R.drawable.light_hfb_left_sel, res(R.id.ts_orient_portrait));
		click(R.id.ts_animate_slide);
		click(R.id.ts_orient_auto);
		assertEquals(ZLView.Animation.slide, ScrollingPreferences.Instance().AnimationOption.getValue());
		// Auto stores "system", which maps to the sensor orientation.
		assertEquals("system", ZLibrary.Instance().OrientationOption.getValue());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, a.getRequestedOrientation());
	}
}
