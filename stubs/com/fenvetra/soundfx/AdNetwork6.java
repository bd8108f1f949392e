// Stand-in for an outside ad network, not rebuilt.
package com.fenvetra.soundfx;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A network that never loads, shows or reports itself available.
 */
public final class AdNetwork6 extends AdNetwork {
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
