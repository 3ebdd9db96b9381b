/*
 * Builds the shared behaviour of the reader's quick-settings popup. It finds views inside
 * mRootlayout and wires click and seek listeners that change the reader's page, font size, line
 * spacing, background colour and day/night profile, repainting the view widget after each change.
 * Subclasses must set mRootlayout before calling initPanelView, initDisplayView and
 * initPositionView, because each of them looks up its views there. mColorProfile caches the
 * current profile name and decides which themed icon getResourceId returns. The three colour
 * lists, filled by initHFBList, stay index-aligned with the five colour buttons so that
 * setDisplaySelected can highlight one of them.
 */
package org.geometerplus.android.fbreader;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.branerio.base.GlobalConfig;
import com.branerio.base.GlobalFunction;
import com.branerio.base.ThemeResource;
import com.branerio.koob9d2ecba7a3c9810f57fc42c7800c34db.R;
import com.branerio.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;
import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.core.view.ZLView;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;

public abstract class TinySettingBase extends PopupPanel {

	/**
	 * Background colours offered by the five colour buttons. setupDisplayDefault compares the
	 * current background against these with equals, so a background of any other value keeps the
	 * previous selection index.
	 */
	public static ZLColor WHITE = new ZLColor(255, 255, 255);

	public static ZLColor GREEN = new ZLColor(101, 127, 111);

	public static ZLColor PINK = new ZLColor(255, 229, 229);

	public static ZLColor BROWN = new ZLColor(250, 240, 230);

	public static ZLColor BLUE = new ZLColor(197, 241, 237);

	/**
	 * Set while the user drags the position slider. The subclass's update skips resyncing the
	 * slider while this is true.
	 */
	protected boolean myIsInProgress;

	protected ImageButton ibPanelPos;

	protected ImageButton ibPanelDisplay;

	protected ImageButton ibPanelNight;

	protected ImageButton ibPanelMorebook;

	protected ImageButton ibPanelTOC;

	protected ImageButton ibPanelFav;

	protected ImageButton ibPanelDetail;

	protected ImageButton ibPanelSearch;

	private Toast mToast;

	/**
	 * Tracks whether the popup is shown; the subclass's show_ and hide_ check it so that repeated
	 * calls do nothing.
	 */
	protected boolean mShow = false;

	protected LinearLayout mPosLayout;

	protected LinearLayout mDisplayLayout;

	protected SeekBar sbPosition;

	protected TextView tvPosition;

	protected ImageButton ibPosPre;

	protected ImageButton ibPosNext;

	protected ZLView.Animation mAnimation;

	protected ImageButton btFontIncrease;

	protected ImageButton btFontDecrease;

	protected ImageButton btLineIncrease;

	protected ImageButton btLineDecrease;

	protected Button btColorBook;

	protected Button btColorGreen;

	protected Button btColorPink;

	protected Button btColorBrown;

	protected Button btColorBlue;

	/**
	 * Profile name cached from the reader. getResourceId and changeDayNightStyle treat every value
	 * other than "defaultLight" as the dark theme.
	 */
	protected String mColorProfile = "defaultLight";

	protected View mRootlayout;

	/**
	 * Index-aligned lists: position i holds a colour button, its normal background and its
	 * selected background. The order is book, green, pink, brown, blue, which matches the
	 * ColorClickListener indices 0 to 4.
	 */
	protected ArrayList<Button> colorButtonList = new ArrayList<Button>();

	protected ArrayList<Integer> colorNormalList = new ArrayList<Integer>();

	protected ArrayList<Integer> colorSelectedList = new ArrayList<Integer>();

	/**
	 * Index of the highlighted colour button. It is kept when the current background matches none
	 * of the five colours, and starts at 3, the brown button.
	 */
	private int mColorSelected = 3;

	TinySettingBase(FBReaderApp fbreader) {
		super(fbreader);
	}

	/**
	 * Wires the tab buttons and the shortcut buttons, so mRootlayout must already be inflated. The
	 * position and display tabs share one listener that switches panels through setupPanel.
	 */
	protected void initPanelView() {
		mPosLayout = (LinearLayout) mRootlayout
				.findViewById(R.id.tiny_setting_postion);
		mDisplayLayout = (LinearLayout) mRootlayout
				.findViewById(R.id.tiny_setting_display);

		ibPanelPos = (ImageButton) mRootlayout.findViewById(R.id.panel_position);
		ibPanelDisplay = (ImageButton) mRootlayout
				.findViewById(R.id.panel_display);
		View.OnClickListener ocl = new View.OnClickListener() {
			public void onClick(View v) {
				setupPanel(v);
			}
		};
		ibPanelPos.setOnClickListener(ocl);
		ibPanelDisplay.setOnClickListener(ocl);

		ibPanelNight = (ImageButton) mRootlayout.findViewById(R.id.panel_daynight);
		// Cache the reader's profile so the night icon and later getResourceId calls agree with it.
		// Any name other than "defaultDark" shows the day icon.
		mColorProfile = getReader().getColorProfileName();
		if (mColorProfile.equals("defaultDark"))
			ibPanelNight.setImageResource(getResourceId(
					ThemeResource.RES_NIGHT, mColorProfile, true));
		else
			ibPanelNight.setImageResource(getResourceId(ThemeResource.RES_NIGHT,
					mColorProfile, false));
		// Toggles based on the cached mColorProfile. It updates the icon and cached name first,
		// then the reader's profile, then resets and repaints the widget so the new colours are
		// drawn.
		ibPanelNight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getReader().getColorProfileName();
				String toSetProfile;
				if (mColorProfile.equals("defaultLight"))
					toSetProfile = "defaultDark";
				else
					toSetProfile = "defaultLight";
				changeDayNightStyle(toSetProfile);
				getReader().setColorProfileName(toSetProfile);
				getReader().getViewWidget().reset();
				getReader().getViewWidget().repaint();
			}
		});

		ibPanelMorebook = (ImageButton) mRootlayout
				.findViewById(R.id.panel_morebook);
		// The more-books button gets a listener only when GlobalConfig.gcShowMoreBook is set;
		// otherwise this code attaches nothing to it.
		if (GlobalConfig.gcShowMoreBook)
			ibPanelMorebook.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					hide_();
					GlobalFunction.startMoreBookActivity(myActivity, false);
				}
			});

		// This shortcut and the bookmark and detail ones below hide the popup first, then start
		// their activity.
		ibPanelTOC = (ImageButton) mRootlayout.findViewById(R.id.panel_toc);
		ibPanelTOC.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hide_();
				GlobalFunction.startTOCActivity(myActivity);
			}
		});

		ibPanelFav = (ImageButton) mRootlayout.findViewById(R.id.panel_fav);
		ibPanelFav.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hide_();
				GlobalFunction.startBookmarkActivity(myActivity);
			}
		});

		ibPanelDetail = (ImageButton) mRootlayout.findViewById(R.id.panel_more);
		ibPanelDetail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				hide_();
				GlobalFunction.startDetailSettingActivity(myActivity);
			}
		});

		ibPanelSearch = (ImageButton) mRootlayout.findViewById(R.id.panel_search);
		// Search runs through the application's action mechanism via ActionClickListener instead
		// of starting an activity directly.
		ibPanelSearch.setOnClickListener(new ActionClickListener("search"));

	}

	/**
	 * Finds the font, spacing and colour controls and attaches their listeners. initHFBList runs
	 * last because it stores the button references found here.
	 */
	protected void initDisplayView() {
		btFontIncrease = (ImageButton) mRootlayout
				.findViewById(R.id.ts_font_increase);
		btFontDecrease = (ImageButton) mRootlayout
				.findViewById(R.id.ts_font_decrease);
		btLineIncrease = (ImageButton) mRootlayout
				.findViewById(R.id.ts_line_increase);
		btLineDecrease = (ImageButton) mRootlayout
				.findViewById(R.id.ts_line_decrease);
		btColorBook = (Button) mRootlayout.findViewById(R.id.ts_color_book);
		btColorGreen = (Button) mRootlayout.findViewById(R.id.ts_color_green);
		btColorPink = (Button) mRootlayout.findViewById(R.id.ts_color_pink);
		btColorBrown = (Button) mRootlayout.findViewById(R.id.ts_color_brown);
		btColorBlue = (Button) mRootlayout.findViewById(R.id.ts_color_blue);

		mAnimation = Application.getCurrentView().getAnimationType();

		btFontIncrease.setOnClickListener(new SizeClickListener(true));
		btFontDecrease.setOnClickListener(new SizeClickListener(false));
		btLineIncrease.setOnClickListener(new LineClickListener(true));
		btLineDecrease.setOnClickListener(new LineClickListener(false));

		btColorBook.setOnClickListener(new ColorClickListener(WHITE, 0));
		btColorGreen.setOnClickListener(new ColorClickListener(GREEN, 1));
		btColorPink.setOnClickListener(new ColorClickListener(PINK, 2));
		btColorBrown.setOnClickListener(new ColorClickListener(BROWN, 3));
		btColorBlue.setOnClickListener(new ColorClickListener(BLUE, 4));
		initHFBList();
	}

	protected void initPositionView() {
		sbPosition = (SeekBar) mRootlayout.findViewById(R.id.ts_position_slider);
		tvPosition = (TextView) mRootlayout.findViewById(R.id.ts_position_text);
		ibPosPre = (ImageButton) mRootlayout.findViewById(R.id.ts_position_pre);
		ibPosNext = (ImageButton) mRootlayout.findViewById(R.id.ts_position_next);

		sbPosition
		.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Page 1 goes to the start of the book through gotoHome, and any other page goes
			// through gotoPage. Either way the widget is reset and repainted.
			private void gotoPage(int value) {
				final ZLTextView view = getReader().getTextView();
				if (value == 1) {
					view.gotoHome();
				} else {
					view.gotoPage(value);
				}
				getReader().getViewWidget().reset();
				getReader().getViewWidget().repaint();
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				myIsInProgress = false;
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				myIsInProgress = true;
			}

			// Only user drags move the book, so setProgress calls made by the subclass arrive with
			// fromUser false and are ignored. Slider values are zero-based, so progress 0 means
			// page 1. The first-page or last-page toast is chosen from the position before the
			// jump.
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (fromUser) {
					final ZLTextView textView = getReader()
							.getTextView();
					final ZLTextView.PagePosition pagePosition = textView
							.pagePosition();
					final int page = progress + 1;
					final int maxValue = seekBar.getMax() + 1;
					if (pagePosition.Current <= 1) {
						showToast("已到达第一页");
					} else if (pagePosition.Current >= pagePosition.Total) {
						showToast("已到达最后一页");
					}
					// Integer percentage of the slider range; for example, progress 49 with max
					// 199 gives 4900/199 = 24.
					tvPosition.setText(renderProgressText((progress * 100)
							/ seekBar.getMax()));
					gotoPage(page);
				}
			}
		});

		// Previous and next jump by table-of-contents entry, not by page.
		ibPosPre.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openBookText(getReader().getPreviousTOCElement());
			}
		});

		ibPosNext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openBookText(getReader().getNextTOCElement());
			}
		});

	}

	/**
	 * Returns an empty string outside 0..100. An input of 0 is shown as 1, so 0 and 1 both render
	 * as 1%, while 57 renders as 57%.
	 */
	protected String renderProgressText(int progress) {
		String text = "";
		if (progress >= 0 && progress <= 100) {
			text = "全书的" + (progress == 0 ? 1 : progress) + "%";
		}
		return text;
	}

	/**
	 * Does nothing when the entry has no reference. Otherwise it stores an invisible bookmark for
	 * the current spot, moves to the start of the entry's paragraph and repaints.
	 */
	private void openBookText(TOCTree treeToSelect) {
		final TOCTree.Reference reference = treeToSelect.getReference();
		if (reference != null) {
			getReader().addInvisibleBookmark();
			getReader().BookTextView.gotoPosition(reference.ParagraphIndex, 0, 0);
			getReader().getViewWidget().repaint();
		}
	}

	/**
	 * Resets both tab icons to their unselected form and hides both panels. It then shows only the
	 * panel whose tab was passed in; any other view leaves both panels hidden.
	 */
	protected void setupPanel(View view) {
		ibPanelPos.setImageResource(getResourceId(ThemeResource.RES_POSITION,
				mColorProfile, false));
		ibPanelDisplay.setImageResource(getResourceId(ThemeResource.RES_DISPLAY,
				mColorProfile, false));

		mPosLayout.setVisibility(View.GONE);
		mDisplayLayout.setVisibility(View.GONE);
		if (view.equals(ibPanelPos)) {
			ibPanelPos.setImageResource(getResourceId(ThemeResource.RES_POSITION,
					mColorProfile, true));
			mPosLayout.setVisibility(View.VISIBLE);
		} else if (view.equals(ibPanelDisplay)) {
			ibPanelDisplay.setImageResource(getResourceId(ThemeResource.RES_DISPLAY,
					mColorProfile, true));
			mDisplayLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Does nothing when selected is out of range. Otherwise every button gets its normal
	 * background except the one at selected, and all button text is set to black. normalList and
	 * selectedList are read with each button's index, so all three lists must be at least as long
	 * as buttonList.
	 */
	protected void setDisplaySelected(List<Button> buttonList, List<Integer> normalList,
			List<Integer> selectedList, int selected) {
		if (selected < buttonList.size() && selected >= 0) {
			for (int i = 0; i < buttonList.size(); i++) {
				int resid = normalList.get(i);
				if (selected == i)
					resid = selectedList.get(i);
				Button b = buttonList.get(i);
				b.setBackgroundResource(resid);
				b.setTextColor(Color.BLACK);
			}
		}
	}

	/**
	 * Any value other than "defaultLight" switches to the dark profile. This updates only the
	 * cached name and the night icon; the callers set the reader's profile themselves.
	 */
	protected void changeDayNightStyle(String style) {
		if (style.equals("defaultLight")) {
			mColorProfile = "defaultLight";
			ibPanelNight.setImageResource(R.drawable.light_darkstyle_nor);
		} else {
			mColorProfile = "defaultDark";
			ibPanelNight.setImageResource(R.drawable.light_darkstyle_sel);
		}
		changeTheme(mColorProfile);
	}

	protected void changeTheme(String style) {
		int normal = ThemeResource.THEME_LIGHT_NORMAL;
		if (!style.equals("defaultLight"))
			normal = ThemeResource.THEME_DARK_NORMAL;
		int selected = normal + 1;
	}

	/**
	 * A selected icon sits one level above its theme's normal level; for example, a dark style
	 * with isSelected true asks ThemeResource for THEME_DARK + 1. Any style other than
	 * "defaultLight" counts as dark.
	 */
	protected int getResourceId(String key, String style, boolean isSelected) {
		int level = ThemeResource.THEME_LIGHT;
		if (style.equals("defaultLight"))
			level = ThemeResource.THEME_LIGHT;
		else
			level = ThemeResource.THEME_DARK;
		if (isSelected)
			level++;
		return ThemeResource.getResourceId(key, level);
	}

	/**
	 * Clears and rebuilds the three lists so repeated calls add no duplicates, then highlights the
	 * button for the current background. The first and last buttons use the left and right end
	 * pieces, and the middle three share the middle piece.
	 */
	protected void initHFBList() {
		boolean bDay = true;

		int normal_left = bDay ? R.drawable.light_hfb_left_nor
				: R.drawable.dark_hfb_left_nor;
		int normal_mid = bDay ? R.drawable.light_hfb_mid_nor
				: R.drawable.dark_hfb_mid_nor;
		int normal_right = bDay ? R.drawable.light_hfb_right_nor
				: R.drawable.dark_hfb_right_nor;
		int selected_left = bDay ? R.drawable.light_hfb_left_sel
				: R.drawable.dark_hfb_left_sel;
		int selected_mid = bDay ? R.drawable.light_hfb_mid_sel
				: R.drawable.dark_hfb_mid_sel;
		int selected_right = bDay ? R.drawable.light_hfb_right_sel
				: R.drawable.dark_hfb_right_sel;

		colorButtonList.clear();
		colorNormalList.clear();
		colorSelectedList.clear();
		colorButtonList.add(btColorBook);
		colorButtonList.add(btColorGreen);
		colorButtonList.add(btColorPink);
		colorButtonList.add(btColorBrown);
		colorButtonList.add(btColorBlue);

		colorNormalList.add(normal_left);
		colorNormalList.add(normal_mid);
		colorNormalList.add(normal_mid);
		colorNormalList.add(normal_mid);
		colorNormalList.add(normal_right);

		colorSelectedList.add(selected_left);
		colorSelectedList.add(selected_mid);
		colorSelectedList.add(selected_mid);
		colorSelectedList.add(selected_mid);
		colorSelectedList.add(selected_right);

		setupDisplayDefault();
	}

	/**
	 * Finds which of the five colours equals the current background. For example, a background of
	 * (250, 240, 230) gives index 3; with no match, the previous index is kept.
	 */
	private void setupDisplayDefault() {
		ZLColor colorvalue = getReader().getColorProfile().BackgroundOption
				.getValue();
		int index = mColorSelected;
		if (WHITE.equals(colorvalue))
			index = 0;
		else if (GREEN.equals(colorvalue))
			index = 1;
		else if (PINK.equals(colorvalue))
			index = 2;
		else if (BROWN.equals(colorvalue))
			index = 3;
		else if (BLUE.equals(colorvalue))
			index = 4;
		mColorSelected = index;
		setDisplaySelected(colorButtonList, colorNormalList, colorSelectedList,
				index);
	}

	/**
	 * Steps the base font size by 2 per click. It clears the text view's caches before repainting
	 * so the page is laid out again at the new size. The toast reads the value back after setValue
	 * instead of using the computed sum.
	 */
	protected class SizeClickListener implements View.OnClickListener {

		private boolean mIncrease = true;
		private int defaultDelta = 2;

		SizeClickListener(boolean increase) {
			mIncrease = increase;
		}

		public void onClick(View v) {
			final ZLIntegerRangeOption fontSizeOption = ZLTextStyleCollection
					.Instance().getBaseStyle().FontSizeOption;
			int delta = mIncrease ? defaultDelta : -defaultDelta;
			int value = fontSizeOption.getValue();
			value += delta;
			fontSizeOption.setValue(value);
			showToast("字号" + fontSizeOption.getValue());
			getReader().getTextView().clearCaches();
			getReader().getViewWidget().repaint();
		}
	}

	/**
	 * Same flow as SizeClickListener, with a step of 1 on the base line-spacing option.
	 */
	protected class LineClickListener implements View.OnClickListener {

		private boolean mIncrease = true;

		LineClickListener(boolean increase) {
			mIncrease = increase;
		}

		public void onClick(View v) {
			final ZLIntegerRangeOption lineSpaceOption = ZLTextStyleCollection
					.Instance().getBaseStyle().LineSpaceOption;
			int delta = mIncrease ? 1 : -1;
			int value = lineSpaceOption.getValue();
			value += delta;
			lineSpaceOption.setValue(value);
			showToast("行距" + lineSpaceOption.getValue());
			getReader().getTextView().clearCaches();
			getReader().getViewWidget().repaint();
		}
	}

	/**
	 * When the reader's profile is not "defaultLight", a click first switches the reader and the
	 * popup to that profile. The colour is then stored in the profile's background option, caches
	 * are cleared, and the button at mIndex is highlighted.
	 */
	protected class ColorClickListener implements View.OnClickListener {

		private ZLColor mColor;

		private int mIndex;

		ColorClickListener(ZLColor color, int index) {
			mColor = color;
			mIndex = index;
		}

		public void onClick(View v) {
			final String colorProfileName = getReader().getColorProfileName();
			if (!colorProfileName.equals("defaultLight")) {
				getReader().setColorProfileName("defaultLight");
				changeDayNightStyle("defaultLight");
			}
			getReader().getColorProfile().BackgroundOption.setValue(mColor);
			getReader().getTextView().clearCaches();
			getReader().getViewWidget().repaint();
			setDisplaySelected(colorButtonList, colorNormalList,
					colorSelectedList, mIndex);
		}
	}

	protected void showToast(String msg) {
		ToastUtil.showToast(myActivity, msg);
	}

	/**
	 * Runs a named application action on click. When mParam is null, the one-argument runAction is
	 * used; otherwise the param is passed as well.
	 */
	protected class ActionClickListener implements View.OnClickListener {
		String mActionId;
		Object mParam;

		public ActionClickListener(String actionId) {
			mActionId = actionId;
		}

		public ActionClickListener(String actionId, Object param) {
			mActionId = actionId;
			mParam = param;
		}

		public void onClick(View v) {
			if (mParam == null)
				Application.runAction(mActionId);
			else
				Application.runAction(mActionId, mParam);
		}
	}

	@Override
	public abstract String getId();

	@Override
	public abstract void createControlPanel(FBReader activity,
			RelativeLayout root);

	@Override
	protected abstract void update();

}
