// Stand-in for the outside ad SDK, not rebuilt.
package com.google.android.gms.ads;

/**
 * Hears the events of an interstitial.
 */
public abstract class AdListener {
	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int code) {
	}

	public void onAdLoaded() {
	}
}
