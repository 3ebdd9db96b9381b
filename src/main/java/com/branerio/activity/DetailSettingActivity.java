/*
 * Reader settings screen that loads its switches, brightness slider and segmented button groups
 * from the shared FBReaderApp and ZLibrary option objects, and writes each change straight back to
 * those options as the user taps. onCreate finds the views and wires the listeners, then calls
 * initSwitchView and initHFBList. initHFBList builds the animation and orientation button lists
 * and highlights the stored choices through setupDisplayDefault. The per-switch boolean fields
 * mirror the options and are flipped together with the image in each click handler. The bottom
 * panel buttons close this screen and then open another screen or run a reader action, and onPause
 * clears text caches and repaints the reader view.
 */
package com.branerio.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.branerio.base.GlobalFunction;
import com.branerio.base.UMengAgent;
import com.branerio.koob9d2ecba7a3c9810f57fc42c7800c34db.R;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.android.fbreader.SetScreenOrientationAction;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.ScrollingPreferences;
import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.core.view.ZLView;
import org.geometerplus.zlibrary.ui.android.library.UncaughtExceptionHandler;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidLibrary;

public class DetailSettingActivity extends Activity {
    /* *
     * switch off / on images
     */
    public static int[] res_switch            = { R.drawable.light_switch_off, R.drawable.light_switch_on };
    
    /**
     * Local copies of the switch states. These defaults are replaced from the stored options in
     * initSwitchView, and each click handler flips its field before writing it back, so the field,
     * the image and the option stay in step.
     */
    private boolean mShowChapter              = true;
    private boolean mShowClock                = true;
    private boolean mShowBattery              = true;
    private boolean mScreenOff                = false;
    private boolean mShowFullScreen           = true;

    /**
     * Shared reader application instance, taken in onCreate before any listener can fire. The
     * footer options, text caches and actions all go through it.
     */
    protected FBReaderApp fbreader;

    private ImageButton ibPanelTOC;
    private ImageButton ibPanelFav;
    private ImageButton ibPanelDetail;
    private ImageButton ibPanelSearch;

    protected Button btAnimateNormal;
    protected Button btAnimateSlide;
    protected Button btAnimateShift;
    
    protected Button btOrientAuto;
    protected Button btOrientLandScape;
    protected Button btOrientPortrait;


    /**
     * The three animation lists are parallel: entry i of the normal and selected lists is the
     * background for button i, so all three must keep the same length and order.
     */
    protected ArrayList<Button> animateButtonList = new ArrayList<Button>();
    protected ArrayList<Integer> animateNormalList = new ArrayList<Integer>();
    protected ArrayList<Integer> animateSelectedList = new ArrayList<Integer>();
    
    /**
     * Parallel lists for the orientation buttons, kept the same way as the animation lists.
     */
    protected ArrayList<Button> orientButtonList = new ArrayList<Button>();
    protected ArrayList<Integer> orientNormalList = new ArrayList<Integer>();
    protected ArrayList<Integer> orientSelectedList = new ArrayList<Integer>();
    
    private ImageView ivShowChapter;
    private ImageView ivShowClock;
    private ImageView ivShowBattery;
    private ImageView ivScreenOff;
    private ImageView ivShowFullScreen;

    private SeekBar sbBright;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installed before any view setup, so exceptions thrown during the setup below also go to
        // this handler.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));
        requestWindowFeature(Window.FEATURE_NO_TITLE);  //Title gone.
        // Applies the stored orientation before the layout is set, so this screen opens in the
        // same orientation the reader uses.
        SetScreenOrientationAction.setOrientation(this, ZLibrary.Instance().OrientationOption.getValue());
        // With FLAG_FULLSCREEN as the mask, a true status bar option passes 0 and clears the flag;
        // otherwise the flag is set. This matches the full-screen switch below.
        getWindow().setFlags(((ZLAndroidLibrary)ZLibrary.Instance()).ShowStatusBarOption.getValue() ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.detail_setting);

        fbreader = (FBReaderApp)FBReaderApp.Instance();

        initBarView();
        sbBright = (SeekBar)findViewById(R.id.ds_bright_seekbar);
        // Starts the slider at the window's current brightness. With no window override set,
        // getScreenBrightness returns 50.
        sbBright.setProgress(getScreenBrightness());
        sbBright.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user change brightness; progress changes made in code are
                // ignored.
                if(fromUser){
                    setScreenBrightness(progress);
                }
            }
        });

        ivShowChapter = (ImageView)findViewById(R.id.ds_show_chapter);
        ivShowClock = (ImageView)findViewById(R.id.ds_show_time);
        ivShowBattery = (ImageView)findViewById(R.id.ds_show_battery);
        ivShowChapter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each switch handler flips its field, redraws the image, then stores the new
                // value on the matching reader option.
                mShowChapter = !mShowChapter;
                setSwitchResource(ivShowChapter, mShowChapter);
                fbreader.FooterShowProgressOption.setValue(mShowChapter);
            }
        });
        ivShowClock.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mShowClock = !mShowClock;
                setSwitchResource(ivShowClock, mShowClock);
                fbreader.FooterShowClockOption.setValue(mShowClock);
            }
        });

        ivShowBattery.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mShowBattery = !mShowBattery;
                setSwitchResource(ivShowBattery, mShowBattery);
                fbreader.FooterShowBatteryOption.setValue(mShowBattery);
            }
        });

        ivScreenOff = (ImageView)findViewById(R.id.ds_screen_off);
        ivScreenOff.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mScreenOff = !mScreenOff;
                setSwitchResource(ivScreenOff, mScreenOff);
                // The switch stores 100 when on and 0 when off. initSwitchView treats only 100 as
                // on, so any other stored level shows the switch as off.
                int level = mScreenOff ? 100 : 0;
                ((ZLAndroidLibrary)ZLAndroidLibrary.Instance()).BatteryLevelToTurnScreenOffOption.setValue(level);
            }
        });

        ivShowFullScreen = (ImageView)findViewById(R.id.ds_show_fullscreen);
        ivShowFullScreen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final ZLAndroidLibrary zlibrary = (ZLAndroidLibrary)ZLibrary.Instance();
                // When isKindleFire() reports true, the tap changes nothing: not the field, the
                // image, the option or the window flags.
                if (!zlibrary.isKindleFire()) {
                    mShowFullScreen = !mShowFullScreen;
                    setSwitchResource(ivShowFullScreen, mShowFullScreen);
                    // The stored option is the inverse of the switch: full screen on means the
                    // status bar option is false.
                    final boolean showStatusBar = !mShowFullScreen;
                    zlibrary.ShowStatusBarOption.setValue(showStatusBar);
                    // The window flags are changed here as well, so the effect shows at once.
                    // FLAG_LAYOUT_NO_LIMITS is added and cleared together with FLAG_FULLSCREEN.
                    if (mShowFullScreen) {
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                    } else {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
                    }
                }
            }
        });
        
        //set animate & orientation
        btAnimateNormal = (Button)findViewById(R.id.ts_animate_nomral);
        btAnimateSlide = (Button)findViewById(R.id.ts_animate_slide);
        btAnimateShift = (Button)findViewById(R.id.ts_animate_none);
        
        btOrientAuto = (Button)findViewById(R.id.ts_orient_auto);
        btOrientLandScape = (Button)findViewById(R.id.ts_orient_landscape);
        btOrientPortrait = (Button)findViewById(R.id.ts_orient_portrait);
        
        // build action listener
        btAnimateNormal.setOnClickListener(new AnimationClickListener(ZLView.Animation.curl, 0));
        // Each animation listener carries the option value to store and its button's index.
        // initHFBList fills animateButtonList as normal, slide, shift, which matches indexes 0, 1
        // and 2.
        btAnimateSlide.setOnClickListener(new AnimationClickListener(ZLView.Animation.slide, 1));
        btAnimateShift.setOnClickListener(new AnimationClickListener(ZLView.Animation.shift, 2));
        
        // Each string is passed to SetScreenOrientationAction and also stored as the orientation
        // option. setupDisplayDefault compares the stored value against these same three strings.
        btOrientAuto.setOnClickListener(new OrientationClickListener("system", 2));
        btOrientLandScape.setOnClickListener(new OrientationClickListener("landscape", 1));
        btOrientPortrait.setOnClickListener(new OrientationClickListener("portrait", 0));
        
        // Runs after all switch views are found above, since it sets their images from the stored
        // options.
        initSwitchView();
        
        // Runs last because it puts the buttons found above into the lists and highlights the
        // stored choices.
        initHFBList();
    }

    /**
     * Each panel button finishes this screen before opening the next screen or running its action.
     * The TOC and bookmark buttons start their activities through GlobalFunction.
     */
    private void initBarView()
    {
        ibPanelTOC            = (ImageButton)findViewById(R.id.panel_toc);
        ibPanelTOC.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                GlobalFunction.startTOCActivity(DetailSettingActivity.this);
            }
        });

        ibPanelFav = (ImageButton)findViewById(R.id.panel_fav);
        ibPanelFav.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                GlobalFunction.startBookmarkActivity(DetailSettingActivity.this);
            }
        });

        // The settings panel button stands for this screen: it shows its selected icon and only
        // closes the screen.
        ibPanelDetail = (ImageButton)findViewById(R.id.panel_more);
        ibPanelDetail.setImageResource(R.drawable.light_setting_sel);
        ibPanelDetail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ibPanelSearch = (ImageButton)findViewById(R.id.panel_search);
        // Search finishes this screen and then runs the reader action with id search, through
        // ActionClickListener.
        ibPanelSearch.setOnClickListener(new ActionClickListener("search"));
    }

    /**
     * Reads every switch state from its option and draws the matching image. It is called once
     * from onCreate, after the views are found and their listeners are set.
     */
    private void initSwitchView() {
        mShowChapter = fbreader.FooterShowProgressOption.getValue();
        mShowClock = fbreader.FooterShowClockOption.getValue();
        mShowBattery = fbreader.FooterShowBatteryOption.getValue();

        setSwitchResource(ivShowChapter, mShowChapter);
        setSwitchResource(ivShowClock, mShowClock);
        setSwitchResource(ivShowBattery, mShowBattery);

        final ZLAndroidLibrary library = (ZLAndroidLibrary)ZLAndroidLibrary.Instance();
        mScreenOff = (library.BatteryLevelToTurnScreenOffOption.getValue() == 100);
        setSwitchResource(ivScreenOff, mScreenOff);
        // Full screen is shown as on when the status bar option is false.
        mShowFullScreen = !library.ShowStatusBarOption.getValue();
        setSwitchResource(ivShowFullScreen, mShowFullScreen);
    }

    /**
     * Picks res_switch[1] (the on image) when bOn is true and res_switch[0] otherwise. A null view
     * is skipped.
     */
    private void setSwitchResource(ImageView v, boolean bOn) {
        if (v != null) {
            if(bOn) {
                v.setImageResource(res_switch[1]);
            } else {
                v.setImageResource(res_switch[0]);
            }
        }
    }

    /**
     * Runs whenever this screen loses focus, including after finish(). Reader text caches are
     * cleared and its view widget repainted, so the reader redraws with any options changed here,
     * before UMengAgent.onPause is called.
     */
    @Override
    protected void onPause() {
        super.onPause();
        fbreader.clearTextCaches();
        fbreader.getViewWidget().repaint();
        UMengAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UMengAgent.onResume(this);
    }

    /**
     * Highlights one button of a group. Button i gets selectedList[i] if i equals selected and
     * normalList[i] otherwise, and every button's text is set black. For example, with selected 1
     * the buttons get left normal, middle selected and right normal. An index outside 0..size-1
     * returns at once and leaves every background as it was.
     */
    protected void setDisplaySelected(List<Button> buttonList, List<Integer> normalList, List<Integer> selectedList, int selected)
    {
        if(selected >=buttonList.size() || selected < 0)	{
            return;
        }

        int resid;
        for (int i = 0; i < buttonList.size(); i++) {
            resid = normalList.get(i);
            if (selected == i) {
                resid = selectedList.get(i);
            }
            Button b = buttonList.get(i);
            b.setBackgroundResource(resid);
            b.setTextColor(Color.BLACK);
        }
    }

    protected void initHFBList()
    {
        // isDay is fixed to true here, so the light drawables are the ones picked.
        boolean isDay = true;
        int left_nor = isDay ? R.drawable.light_hfb_left_nor : R.drawable.dark_hfb_left_nor;
        int mid_nor = isDay ? R.drawable.light_hfb_mid_nor : R.drawable.dark_hfb_mid_nor;
        int right_nor = isDay ? R.drawable.light_hfb_right_nor : R.drawable.dark_hfb_right_nor;
        int left_sel = isDay ? R.drawable.light_hfb_left_sel : R.drawable.dark_hfb_left_sel;
        int mid_sel = isDay ? R.drawable.light_hfb_mid_sel : R.drawable.dark_hfb_mid_sel;
        int right_sel = isDay ? R.drawable.light_hfb_right_sel : R.drawable.dark_hfb_right_sel;
		
        // animation
        animateButtonList.clear();
        // Clearing first means a repeated call rebuilds the lists instead of appending a second
        // set.
        animateNormalList.clear();
        animateSelectedList.clear();
        animateButtonList.add(btAnimateNormal);
        animateButtonList.add(btAnimateSlide);
        animateButtonList.add(btAnimateShift);
        // Drawables are given by position: the first button gets the left piece, the second the
        // middle and the third the right, in both the normal and selected lists.
        animateNormalList.add(left_nor);
        animateNormalList.add(mid_nor);
        animateNormalList.add(right_nor);
        animateSelectedList.add(left_sel);
        animateSelectedList.add(mid_sel);
        animateSelectedList.add(right_sel);
		
        // orientation
        orientButtonList.clear();
        orientNormalList.clear();
        orientSelectedList.clear();
        // The orientation buttons are stored portrait, landscape, auto. This order must match the
        // indexes given to OrientationClickListener in onCreate (portrait 0, landscape 1, system 2) and
        // the ones chosen in setupDisplayDefault.
        orientButtonList.add(btOrientPortrait);
        orientButtonList.add(btOrientLandScape);
        orientButtonList.add(btOrientAuto);
        orientNormalList.add(left_nor);
        orientNormalList.add(mid_nor);
        orientNormalList.add(right_nor);
        orientSelectedList.add(left_sel);
        orientSelectedList.add(mid_sel);
        orientSelectedList.add(right_sel);
		
        // Needs the filled lists, so it runs only after both groups are built.
        setupDisplayDefault();
    }
	
    private void setupDisplayDefault() {
        
        // animation index
        int aIndex = 0;
        // Maps the stored animation to its button index. Any value other than curl, slide or shift
        // falls back to 0.
        ZLView.Animation aValue = ScrollingPreferences.Instance().AnimationOption.getValue();
        switch(aValue) {
        case curl:
            aIndex = 0;
            break;
        case slide:
            aIndex = 1;
            break;
        case shift:
            aIndex = 2;
            break;
        default:
            aIndex = 0;
            break;
	}
        setDisplaySelected(animateButtonList, animateNormalList, animateSelectedList, aIndex);
		
        int oIndex = 0;
        // An orientation string other than the three known ones leaves oIndex at 0, so the
        // portrait button is highlighted.
        String oValue = ZLibrary.Instance().OrientationOption.getValue();
        if(oValue.equals("system")) {
            oIndex = 2;
        }
        else if(oValue.equals("landscape")) {
            oIndex = 1;
        }
        else if(oValue.equals("portrait")){
            oIndex = 0;
        }
        setDisplaySelected(orientButtonList, orientNormalList, orientSelectedList, oIndex);
    }

    /**
     * Stores its animation as the scrolling option and highlights its own button. mIndex must
     * equal the button's position in animateButtonList.
     */
    private class AnimationClickListener implements View.OnClickListener {
        ZLView.Animation mAnimation;
        private int mIndex;

        AnimationClickListener(ZLView.Animation a, int index) {
            mAnimation = a;
            mIndex = index;
        }

        public void onClick(View v) {
            ScrollingPreferences.Instance().AnimationOption.setValue(mAnimation);
            setDisplaySelected(animateButtonList, animateNormalList, animateSelectedList, mIndex);
        }
    }

    /**
     * Same pattern as AnimationClickListener, with mIndex matching the button's position in
     * orientButtonList.
     */
    private class OrientationClickListener implements View.OnClickListener {
        private String mOrientation;
        private int mIndex;

        OrientationClickListener(String orientation, int index) {
            mOrientation = orientation;
            mIndex = index;
        }

        /**
         * Applies the orientation to this activity at once, then stores it, calls
         * fbreader.onRepaintFinished, and moves the highlight to this button.
         */
        public void onClick(View v) {
            SetScreenOrientationAction.setOrientation(DetailSettingActivity.this, mOrientation);
            ZLibrary.Instance().OrientationOption.setValue(mOrientation);
            fbreader.onRepaintFinished();
            setDisplaySelected(orientButtonList, orientNormalList, orientSelectedList, mIndex);
        }
    }
    
    /**
     * Closes this screen and then runs a reader action by id, passing the extra parameter only
     * when one was given.
     */
    private class ActionClickListener implements View.OnClickListener {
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
            finish();
            // A null mParam, as left by the one-argument constructor, selects the runAction
            // overload without a parameter.
            if(mParam == null) {
                fbreader.runAction(mActionId);
            } else {
                fbreader.runAction(mActionId, mParam);
            }
        }
    }
    
    /**
     * Clamps percent to 1..100 (0 becomes 1, 150 becomes 100) and sets the window brightness to
     * percent/100, so 37 gives 0.37f. It then stores the clamped percent in
     * ScreenBrightnessLevelOption.
     */
    public final void setScreenBrightness(int percent) {
        if (percent < 1) {
            percent = 1;
        } else if (percent > 100) {
            percent = 100;
        }

        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.screenBrightness = percent / 100.0f;
        getWindow().setAttributes(attrs);

        final ZLAndroidLibrary library = (ZLAndroidLibrary)ZLAndroidLibrary.Instance();
        library.ScreenBrightnessLevelOption.setValue(percent);
    }

    /**
     * Converts the window's screenBrightness to a percent by truncation, so 0.376f gives 37. A
     * negative value, such as the platform default BRIGHTNESS_OVERRIDE_NONE of -1, gives -100 and
     * is reported as 50.
     */
    public final int getScreenBrightness() {
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        int level = (int)(100 * attrs.screenBrightness);
        return level < 0 ? 50 : level;
    }
}
