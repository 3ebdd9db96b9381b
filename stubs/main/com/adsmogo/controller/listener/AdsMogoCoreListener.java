// Stand-in for the ad SDK's core listener, to which an adapter reports the result of its request.
package com.adsmogo.controller.listener;

import android.view.ViewGroup;

public interface AdsMogoCoreListener {
    void requestAdSuccess(ViewGroup adView, int adType);

    void requestAdFail(ViewGroup adView);
}
