package com.quarotia.photo.story.book;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;

/**
 * The interstitial shown after a save and on leaving the player.
 */
public class PlaybackController {
	private static final String LOCATION = "Default";

	public PlaybackController(Activity activity) {
	}

	public void show() {
		Chartboost.showInterstitial(LOCATION);
	}

	public void resume() {
		Chartboost.cacheInterstitial(LOCATION);
	}
}
