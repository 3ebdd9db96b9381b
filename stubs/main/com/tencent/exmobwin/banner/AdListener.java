// Stand-in for the banner SDK's listener (com.tencent.exmobwin.banner.AdListener).
package com.tencent.exmobwin.banner;

public interface AdListener {
    void onReceiveAd();

    void onReceiveFailed(int errorId);
}
