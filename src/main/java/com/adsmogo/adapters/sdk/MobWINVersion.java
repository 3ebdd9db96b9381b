/*
 * Holds the version number MobWINAdapter logs when its class loads.
 */
package com.adsmogo.adapters.sdk;

public class MobWINVersion {

	public final static int versionCode = 102;
	public MobWINVersion() {
	}
}
