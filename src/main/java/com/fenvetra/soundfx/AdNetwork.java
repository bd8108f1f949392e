/*
 * Base for one network in an ad fallback chain. Subclasses load, show and report availability, and
 * the chain's AdFallback is kept here so the network can pass control on to the next one.
 */
package com.fenvetra.soundfx;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fallback ad network; the lifecycle hooks do nothing unless a network needs them.
 */
public abstract class AdNetwork {
	AdFallback fallbackManager;
	boolean tried;

	public abstract boolean loadAd(Activity activity, ViewGroup viewGroup, AdPlacement adPlacement);

	protected abstract boolean showInView(Activity activity, View contentView);

	protected abstract boolean isAvailable();

	protected abstract int getViewId();

	void onPause(Activity activity) {
	}

	void onResume(Activity activity) {
	}

	void onDestroy(Activity activity) {
	}
}
