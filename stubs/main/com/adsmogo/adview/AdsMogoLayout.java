// Stand-in for the ad SDK's banner layout (com.adsmogo.adview.AdsMogoLayout): holds the activity and the
// listener of the SDK's core that adapters report to.
package com.adsmogo.adview;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.adsmogo.controller.listener.AdsMogoCoreListener;

import java.lang.ref.WeakReference;

public class AdsMogoLayout extends RelativeLayout {
    public WeakReference<Activity> activityReference;
    public AdsMogoCoreListener adsMogoCoreListener;

    public AdsMogoLayout(Activity activity) {
        super(activity);
        activityReference = new WeakReference<Activity>(activity);
    }
}
