// Stand-in for the outside ad SDK, not rebuilt.
package com.google.android.gms.ads;

/**
 * An interstitial that loads at once and closes as soon as it is shown.
 */
public final class InterstitialAd {
	private AdListener listener;
	private boolean loaded;

	public final void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public final void loadAd() {
		loaded = true;
		listener.onAdLoaded();
	}

	public final boolean isLoaded() {
		return loaded;
	}

	public final void show() {
		loaded = false;
		// Unlike the real SDK, this closes at once, with no user dismissal.
		listener.onAdClosed();
	}
}
