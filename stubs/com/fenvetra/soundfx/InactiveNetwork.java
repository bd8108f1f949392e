// Stand-in base for the outside ad networks, which are not rebuilt.
package com.fenvetra.soundfx;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * The stand-in networks: they never load, show or report themselves available.
 */
public abstract class InactiveNetwork extends AdNetwork {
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
