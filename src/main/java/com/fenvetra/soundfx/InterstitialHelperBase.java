/*
 * Static fields shared by every InterstitialManager, recording which screen's audio an ad paused
 * and whether it should resume. updateWidget refreshes that screen.
 */
package com.fenvetra.soundfx;

import android.content.Context;

/**
 * State of the audio paused while an interstitial shows, read when the ad closes.
 */
class InterstitialHelperBase {
	static Context adContext;
	static boolean resumeAfterAd;
	static AudioItem pausedItem;
	static boolean waitingToResume;

	/**
	 * Brings the audio screen's controls up to date; other contexts are left alone.
	 */
	static void updateWidget(Context context) {
		// The instanceof check lets any Context be passed: only the audio screen is refreshed.
		if (context instanceof Audio110582) {
			((Audio110582) context).updateControls();
		}
	}
}
