// Stand-in for the analytics SDK's agent (com.umeng.analytics.MobclickAgent): logs the session's start and end.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    public static void onResume(Context context) {
        Log.d(TAG, "session start: " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "session end: " + context.getClass().getName());
    }
}
