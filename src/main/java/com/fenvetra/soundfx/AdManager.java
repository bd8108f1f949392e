/*
 * Puts one shared InterstitialManager behind static calls: prepareInterstitial starts a load, and
 * showInterstitialFromActivity either shows the ad or runs the launcher itself.
 */
package com.fenvetra.soundfx;

import android.app.Activity;

/**
 * Holds the one interstitial, shown before a launch when it is loaded.
 */
public final class AdManager {
	static final InterstitialManager interstitialManager = new InterstitialManager();

	public static void prepareInterstitial() {
		interstitialManager.load();
	}

	/**
	 * Shows a loaded interstitial and lets the launcher wait for its close; without one the
	 * launcher runs at once.
	 */
	public static void showInterstitialFromActivity(Activity activity, Runnable launcher) {
		// show returns false when no ad is loaded, and in that case the launcher has to run here
		// or it never runs at all.
		if (!interstitialManager.show(activity, launcher)) {
			launcher.run();
		}
	}
}
