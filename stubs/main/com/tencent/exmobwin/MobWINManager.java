// Stand-in for the banner SDK's manager (com.tencent.exmobwin.MobWINManager): keeps the settings it is given;
// there is no ad network here.
package com.tencent.exmobwin;

import android.app.Activity;

public class MobWINManager {
    private static String appId;
    private static String adPosition;
    private static String channel;
    private static int[] adTypes;

    public static void init(Activity activity, String appId, String adPosition, String channel, int[] adTypes) {
        MobWINManager.appId = appId;
        MobWINManager.adPosition = adPosition;
        MobWINManager.channel = channel;
        MobWINManager.adTypes = adTypes;
    }
}
