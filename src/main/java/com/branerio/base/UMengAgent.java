/*
 * Passes an activity's resume and pause straight through to the same calls on MobclickAgent, the
 * Umeng analytics entry point.
 */
package com.branerio.base;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class UMengAgent
{
	public static void onResume(Context context)
	{
		MobclickAgent.onResume(context);
	}

	public static void onPause(Context context)
	{
		MobclickAgent.onPause(context);
	}
}
