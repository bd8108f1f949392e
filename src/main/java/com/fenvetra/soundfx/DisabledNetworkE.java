/*
 * Ad network with no behaviour: loading, showing and the availability check all return false with
 * their arguments unused, and getViewId always returns 0.
 */
package com.fenvetra.soundfx;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class DisabledNetworkE extends AdNetwork {

	@Override
	public final boolean loadAd(Activity activity, ViewGroup viewGroup, AdPlacement adPlacement) {
		return false;
	}

	@Override
	protected final boolean showInView(Activity activity, View contentView) {
		return false;
	}

	@Override
	protected final boolean isAvailable() {
		return false;
	}

	@Override
	protected final int getViewId() {
		return 0;
	}

}
