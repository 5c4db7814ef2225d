package com.quarotia.photo.story.book;

import android.app.Activity;

import com.google.android.gms.ads.AdView;

/**
 * Holds the screen's banner. The banner is the ad SDK's stand-in (stubs/) and shows no ad.
 */
public class AdController {
	public AdView adView;

	public AdController(Activity activity) {
		adView = new AdView(activity);
	}
}
