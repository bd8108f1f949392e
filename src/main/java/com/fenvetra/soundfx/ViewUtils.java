/*
 * Wraps findViewById on a parent view and returns its result unchanged.
 */
package com.fenvetra.soundfx;

import android.view.View;

/**
 * View lookups.
 */
final class ViewUtils {
	static View findView(View parent, int id) {
		return parent.findViewById(id);
	}
}
