/*
 * Each run shows the audio screen's current-time view if blinkVisible is set and hides it if not,
 * then flips the flag; nothing happens while the view is null.
 */
package com.fenvetra.soundfx;

import android.view.View;

final class BlinkRunnable implements Runnable {
	final Audio110582 audio;
	
	BlinkRunnable(Audio110582 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void run() {
		if (audio.currentTimeView != null) {
			if (audio.blinkVisible) {
				audio.currentTimeView.setVisibility(View.VISIBLE);
			}else {
				audio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			audio.blinkVisible = !audio.blinkVisible;
		}
	}
}
