/*
 * Lets an ad slot restart its run through the fallback networks, or move on to the next one when
 * the current network yields no ad.
 */
package com.fenvetra.soundfx;

import android.app.Activity;
import android.view.View;

/**
 * Steps through the fallback ad networks when one has nothing to show.
 */
public interface AdFallback {
	void resetFallbackIndex();

	void getNextFallbackNetwork(Activity parentActivity, View adContainerView);
}
