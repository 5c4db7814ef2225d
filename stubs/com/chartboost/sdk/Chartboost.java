/*
 * Stand-in for the Chartboost ad SDK, which is not served. It shows no ad: it only keeps the
 * calls the screens make, and no ad is ever open.
 */
package com.chartboost.sdk;

import android.app.Activity;

import com.chartboost.sdk.Libraries.CBLogging;

public final class Chartboost {
	private Chartboost() {
	}

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
	}

	public static void setLoggingLevel(CBLogging.Level level) {
	}

	public static void onCreate(Activity activity) {
	}

	public static void onStart(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	/** No ad is ever open, so the back press is never taken. */
	public static boolean onBackPressed() {
		return false;
	}

	public static void showInterstitial(String location) {
	}

	public static void cacheInterstitial(String location) {
	}
}
