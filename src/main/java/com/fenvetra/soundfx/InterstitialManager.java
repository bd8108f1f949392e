/*
 * InterstitialAdListener reports back through onClosed, onFailed and onLoadFinished, and the first
 * two run the one stored launcher. When show pauses a playing track, it records that in the
 * inherited static fields.
 */
package com.fenvetra.soundfx;

import android.app.Activity;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads and shows the interstitial, pausing playing audio for it, and runs the launcher waiting
 * for it once it closes or fails.
 */
final class InterstitialManager extends InterstitialHelperBase {
	InterstitialAd interstitial;
	private Runnable waitingLauncher;

	final void load() {
		// Once an ad object exists, later calls do nothing, so repeated prepareInterstitial calls
		// start no second load.
		if (interstitial == null) {
			interstitial = new InterstitialAd();
			interstitial.setAdListener(new InterstitialAdListener(this));
			interstitial.loadAd();
		}
	}

	/**
	 * Returns false, leaving the launcher to the caller, when no ad is loaded.
	 */
	final boolean show(Activity activity, Runnable launcher) {
		if (interstitial == null || !interstitial.isLoaded()) {
			return false;
		}
		// Stored before the ad shows, so a close or failure can find it. A later show replaces a
		// launcher that has not run yet.
		waitingLauncher = launcher;
		if (activity instanceof Audio110582) {
			final AudioService service = ((Audio110582) activity).audioService;
			// Only playing audio is paused. Paused or stopped audio is left as it is, and the
			// static fields keep their earlier values.
			if (service != null && service.isPlaying()) {
				service.pause();
				adContext = activity;
				resumeAfterAd = true;
				pausedItem = service.getCurrentItem();
				waitingToResume = true;
			}
		}
		interstitial.show();
		return true;
	}

	final void onClosed() {
		runWaitingLauncher();
	}

	final void onLoadFinished() {
	}

	final void onFailed() {
		runWaitingLauncher();
	}

	private void runWaitingLauncher() {
		// Cleared before running, so a second close or failure event cannot run the same launcher
		// twice.
		final Runnable launcher = waitingLauncher;
		waitingLauncher = null;
		if (launcher != null) {
			launcher.run();
		}
	}
}
