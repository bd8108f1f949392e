/*
 * On the audio activity, removes dialog 3, plays the item with its callback and refreshes the
 * controls, then sets showingTrackInfo, shows dialog 2 and displays the item's title.
 */
package com.fenvetra.soundfx;

final class PlayItemRunnable implements Runnable {
	final Audio110582 audio;
	final AudioItem item;
	final TrackInfoCallback callback;

	PlayItemRunnable(Audio110582 audio, AudioItem item, TrackInfoCallback callback) {
		this.audio = audio;
		this.item = item;
		this.callback = callback;
	}
	
	@Override
	public final void run() {
		audio.removeDialog(3);
		audio.play(item, callback);
		audio.updateControls();
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		audio.showTrackTitle(item.getTitle());
	}
}
