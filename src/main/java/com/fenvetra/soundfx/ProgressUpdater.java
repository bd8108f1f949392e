package com.fenvetra.soundfx;

final class ProgressUpdater implements Runnable {
	final Audio110582 audio;
	
	ProgressUpdater(Audio110582 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void run() {
		// Without a service nothing reposts this runnable, so the one-second loop stops.
		if (audio.audioService != null) {
			if (audio.seekBar != null) {
				int time = audio.audioService.getPosition();
				// A position of -1 still goes to the bar unchanged, and the time shows 0:00.
				if (time != -1) {
					audio.seekBar.setProgress(time);
					audio.showTime(Audio110582.formatTime(time));
				}else {
					audio.seekBar.setProgress(time);
					audio.showTime("0:00");
				}
				// re-run every second for updating progress display,
				// but only do if the track is playing
				if (audio.audioService.isPlaying()) {
					audio.seekBar.postDelayed(audio.progressRunnable, 1000 /* one second*/);
				}
			}
		}
	}
}
