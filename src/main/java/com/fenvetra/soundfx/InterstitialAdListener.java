package com.fenvetra.soundfx;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

/**
 * This class lets us use the InterstitialManager class as an AdListener 
 */
final class InterstitialAdListener extends AdListener {
	
	/**
	 * The manager whose interstitial field and callbacks this listener drives; it is set once when
	 * the listener is built.
	 */
	final InterstitialManager owner;

	InterstitialAdListener(InterstitialManager outer) {
		owner = outer;
	}
	
	/**
	 * Drops the closed ad, resumes audio paused for it when resumeAfterAd is set, then tells the
	 * owner. adContext is cleared on every close.
	 */
	@Override
	public final void onAdClosed() {
		// get rid of interstitial ad object
		owner.interstitial = null;
		
		Context context = InterstitialHelperBase.adContext;
		if (context != null) {
			// restart any paused audio when ad closes
			if (InterstitialHelperBase.resumeAfterAd) {
				InterstitialHelperBase.updateWidget(context);
				
				if (InterstitialHelperBase.pausedItem != null) {
					// send the audio service an intent letting it know we need to start/resume play
					final Intent intent = new Intent("com.fenvetra.soundfx.audio.action.PLAY_IF_PAUSED", null, context, AudioService.class);
					intent.putExtra("com.fenvetra.soundfx.extra.AUDIO_ITEM", InterstitialHelperBase.pausedItem);
					context.startService(intent);
					// Cleared once the intent is sent, so a later close cannot resume the same
					// item again.
					InterstitialHelperBase.pausedItem = null;
				}else {
					InterstitialHelperBase.waitingToResume = false;
				}
						
			}
		}
		InterstitialHelperBase.adContext = null;
		
		owner.onClosed();
	}

	/**
	 * The owner hears onLoadFinished before the ad is dropped and onFailed runs.
	 */
	@Override
	public final void onAdFailedToLoad(int code) {
		owner.onLoadFinished();
		
		// get rid of interstitial ad object
		owner.interstitial = null;
		
		owner.onFailed();
	}
	
	@Override
	public final void onAdLoaded() {
		owner.onLoadFinished();
	}
	
}
