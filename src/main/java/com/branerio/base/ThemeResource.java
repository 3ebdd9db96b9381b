/*
 * Maps theme resource names to four-slot arrays of drawable ids and picks one slot by theme and
 * state. Each array is indexed as light normal, light selected, dark normal, dark selected,
 * matching the THEME_ constants. getResourceId checks the slot index, finds the array by name
 * through getResourcesByName, and returns the id in that slot.
 */
package com.branerio.base;

import com.branerio.koob9d2ecba7a3c9810f57fc42c7800c34db.R;

public class ThemeResource {
	
	/**
	 * Lookup keys that getResourcesByName compares with equals; the text color key and the three
	 * half-button keys have no branch there, so they resolve to no array.
	 */
	public static final String RES_TOP_BAR = "RES_TOP_BAR";
	public static final String RES_BOTTOM_BAR = "RES_BOTTOM_BAR";
	public static final String RES_CONTENT_BG = "RES_CONTENT_BG";
	public static final String RES_TOC = "RES_TOC";
	public static final String RES_SEARCH = "RES_SEARCH";
	public static final String RES_DETAIL = "RES_DETAIL";
	public static final String RES_BOOKMARK = "RES_BOOKMARK";
	public static final String RES_POSITION = "RES_POSITION";
	public static final String RES_DISPLAY = "RES_DISPLAY";
	public static final String RES_NIGHT = "RES_NIGHT";
	public static final String RES_FULLSCREEN = "RES_FULLSCREEN";
	public static final String RES_TEXTSTYLE = "RES_TEXTSTYLE";
	public static final String RES_BRIGHTNESS = "RES_BRIGHTNESS";
	public static final String RES_SKIN = "RES_SKIN";
	public static final String RES_FLIPPAPER = "RES_FLIPPAPER";
	public static final String RES_LANDSCAPE = "RES_LANDSCAPE";
	public static final String RES_BUTTON = "RES_BUTTON";
	public static final String RES_THUMB = "RES_THUMB";
	public static final String RES_SEEKBAR_PROGRESS = "RES_SEEKBAR_PROGRESS";
	public static final String RES_CHAPTER_NEXT = "RES_CHAPTER_NEXT";
	public static final String RES_CHAPTER_LAST = "RES_CHAPTER_LAST";
	public static final String RES_TEXT_COLOR = "RES_TEXT_COLOR";
	public static final String RES_HALF_BUTTON_LEFT = "RES_HALF_BUTTON_LEFT";
	public static final String RES_HALF_BUTTON_MIDDLE = "RES_HALF_BUTTON_MIDDLE";
	public static final String RES_HALF_BUTTON_RIGHT = "RES_HALF_BUTTON_RIGHT";
	
	/**
	 * Slot indexes into each array; THEME_LIGHT and THEME_DARK equal the normal slot of their
	 * theme.
	 */
	public static final int THEME_LIGHT = 0;
	public static final int THEME_LIGHT_NORMAL = 0;
	public static final int THEME_LIGHT_SELECTED = 1;

	/**
	 * The dark slots 2 and 3 follow the two light slots in every array.
	 */
	public static final int THEME_DARK = 2;
	public static final int THEME_DARK_NORMAL = 2;
	public static final int THEME_DARK_SELECTED = 3;

	/**
	 * A 0 in a selected slot means the item has no separate selected drawable, and getResourceId
	 * returns that 0 as it is.
	 */
	public static int[] resTopBar = {R.drawable.light_bar_top_bg, 0, R.drawable.dark_bar_top_bg, 0};
	public static int[] resBottomBar = {R.drawable.light_bar_bottom_bg, 0,R.drawable.dark_bar_bottom_bg, 0};
	public static int[] resContentBg = {R.drawable.light_content_bg,0,R.drawable.dark_content_bg,0};
	public static int[] resTOC = {R.drawable.light_catalog_nor, R.drawable.light_catalog_sel, R.drawable.dark_catalog_nor, R.drawable.dark_catalog_sel};
	public static int[] resSearch = {R.drawable.light_search_nor, R.drawable.light_search_sel, R.drawable.dark_search_nor, R.drawable.dark_search_sel};
	public static int[] resDetail = {R.drawable.light_setting_nor, R.drawable.light_setting_sel, R.drawable.dark_setting_nor, R.drawable.dark_setting_sel};
	public static int[] resBookmark = {R.drawable.light_mark_nor, R.drawable.light_mark_sel, R.drawable.dark_mark_nor, R.drawable.dark_mark_sel};
	public static int[] resPosition = {R.drawable.light_percent_nor, R.drawable.light_percent_sel, R.drawable.dark_percent_nor, R.drawable.dark_percent_sel};
	public static int[] resDisplay = {R.drawable.light_textsetting_nor, R.drawable.light_textsetting_sel, R.drawable.dark_textsetting_nor,R.drawable.dark_textsetting_sel};
	/**
	 * Uses light drawables in every slot: the normal image for both light slots and the selected
	 * image for both dark slots, so in the dark theme it always shows as selected.
	 */
	public static int[] resNight = {R.drawable.light_darkstyle_nor, R.drawable.light_darkstyle_nor, R.drawable.light_darkstyle_sel, R.drawable.light_darkstyle_sel};
	public static int[] resFullscreen = {R.drawable.light_fullscreen_nor, R.drawable.light_fullscreen_sel, R.drawable.dark_fullscreen_nor, R.drawable.dark_fullscreen_sel};
	/**
	 * Icons with one image per theme hold it in the normal slots only.
	 */
	public static int[] resTextstyle = {R.drawable.light_icon_textstyle, 0, R.drawable.dark_icon_textstyle, 0};
	public static int[] resBrightness = {R.drawable.light_icon_brightness, 0, R.drawable.dark_icon_brightness, 0};
	public static int[] resSkin = {R.drawable.light_icon_skin, 0, R.drawable.dark_icon_skin, 0};
	public static int[] resFlippaper = {R.drawable.light_icon_flippaper, 0, R.drawable.dark_icon_flippaper, 0};
	public static int[] resLandscape = {R.drawable.light_icon_landscape, 0, R.drawable.dark_icon_landscape, 0};
	public static int[] resButton = {R.drawable.button_light, 0, R.drawable.button_dark, 0};
	public static int[] resThumb = {R.drawable.light_thumb, 0, R.drawable.dark_thumb, 0};
	public static int[] resSeekbarProgress = {R.drawable.setting_seekbar_light, 0, R.drawable.setting_seekbar_dark, 0};
	public static int[] resChapterNext = {R.drawable.light_chapter_next, 0, R.drawable.dark_chapter_next, 0};
	public static int[] resChapterLast = {R.drawable.light_chapter_last, 0, R.drawable.dark_chapter_last, 0};
	
	/**
	 * resName must not be null, since equals is called on it. The returned array is the shared
	 * static one, so writes to it change every later lookup.
	 */
	public static int[] getResourcesByName(String resName){
		if(resName.equals(ThemeResource.RES_TOP_BAR))
			return resTopBar;
		else if(resName.equals(ThemeResource.RES_BOTTOM_BAR))
			return resBottomBar;
		else if(resName.equals(ThemeResource.RES_CONTENT_BG))
			return resContentBg;
		else if(resName.equals(ThemeResource.RES_BUTTON))
			return resButton;
		else if(resName.equals(ThemeResource.RES_TOC))
			return resTOC;
		else if(resName.equals(ThemeResource.RES_SEARCH))
			return resSearch;
		else if(resName.equals(ThemeResource.RES_DETAIL))
			return resDetail;
		else if(resName.equals(ThemeResource.RES_BOOKMARK))
			return resBookmark;
		else if(resName.equals(ThemeResource.RES_POSITION))
			return resPosition;
		else if(resName.equals(ThemeResource.RES_DISPLAY))
			return resDisplay;
		else if(resName.equals(ThemeResource.RES_NIGHT))
			return resNight;
		else if(resName.equals(ThemeResource.RES_FULLSCREEN))
			return resFullscreen;
		else if(resName.equals(ThemeResource.RES_TEXTSTYLE))
			return resTextstyle;
		else if(resName.equals(ThemeResource.RES_BRIGHTNESS))
			return resBrightness;
		else if(resName.equals(ThemeResource.RES_SKIN))
			return resSkin;
		else if(resName.equals(ThemeResource.RES_FLIPPAPER))
			return resFlippaper;
		else if(resName.equals(ThemeResource.RES_LANDSCAPE))
			return resLandscape;
		else if(resName.equals(ThemeResource.RES_THUMB))
			return resThumb;
		else if(resName.equals(ThemeResource.RES_SEEKBAR_PROGRESS))
			return resSeekbarProgress;
		else if(resName.equals(ThemeResource.RES_CHAPTER_NEXT))
			return resChapterNext;
		else if(resName.equals(ThemeResource.RES_CHAPTER_LAST))
			return resChapterLast;
		// Any name not matched above, including RES_TEXT_COLOR and the half-button keys, ends
		// here.
		return null;
	}

	public static int getResourceId(String resName, int type){
		// Checked before the name, so an out-of-range type returns -1 even for an unknown name.
		if(type < THEME_LIGHT_NORMAL || type > THEME_DARK_SELECTED)
			return -1;
		
		int[] res = getResourcesByName(resName);
		if(res != null)
			return res[type];
		// An unknown name gives 0, the same value as an empty slot, so callers cannot tell the two
		// apart.
		return 0;
	}
	
}
