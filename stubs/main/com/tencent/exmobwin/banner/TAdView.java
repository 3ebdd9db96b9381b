// Stand-in for the banner SDK's ad view (com.tencent.exmobwin.banner.TAdView). There is no ad network here:
// it delivers no ad by itself, so a request ends in the adapter's own timeout.
package com.tencent.exmobwin.banner;

import android.app.Activity;
import android.widget.RelativeLayout;

public class TAdView extends RelativeLayout {
    private AdListener adListener;

    public TAdView(Activity activity) {
        super(activity);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }
}
