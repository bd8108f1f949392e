/*
 * Builds the sound list from two string arrays, binds AudioService and AudioCacheService, and
 * turns row taps into play, pause or resume on the bound service. Every control path checks
 * audioService for null first, because this class never assigns it. updateControls clears the
 * progress and blink runnables from the seek bar's queue before starting afresh, so only one loop
 * of each can run. The lifecycle calls are forwarded to AdFallbackManager, and track metadata
 * reaches the dialog text through TrackInfoCallback and showTrackInfo.
 */
package com.fenvetra.soundfx;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The sound list. Tapping a row plays its sound, tapping the playing row pauses it and tapping it
 * again resumes it; the seek bar and the time follow the track.
 */
public class Audio110582 extends ListActivity {
	/**
	 * The metadata of the tracks played so far, kept for as long as the process lives.
	 */
	private static final Map<AudioItem, TrackMetadata> trackCache = new HashMap<AudioItem, TrackMetadata>();

	/**
	 * Never assigned in this class, so every use here is guarded by a null check.
	 */
	AudioService audioService;
	/**
	 * Checked in onDestroy so that unbindService runs only for a connection that is bound;
	 * unbinding an unregistered connection throws IllegalArgumentException.
	 */
	boolean serviceBound;
	Playlist playlist;
	/**
	 * Set when onCreate fills the adapter and cleared by refreshList.
	 */
	boolean listNeedsRefresh;
	AudioCacheService cacheService;
	boolean cacheBound;
	TextView currentTimeView;
	/**
	 * Reset to false by updateControls each time the time view is forced visible again.
	 */
	boolean blinkVisible;
	SeekBar seekBar;
	Runnable progressRunnable;
	boolean showingTrackInfo;
	private AlertDialog trackInfoDialog;
	/**
	 * Holds text that arrives before the dialog exists, so a dialog built later by onCreateDialog
	 * starts with it.
	 */
	private CharSequence trackInfoText = "";

	private final AudioServiceConnection audioConnection = new AudioServiceConnection(this);
	private final CacheServiceConnection cacheConnection = new CacheServiceConnection(this);
	private final BlinkRunnable blinkRunnable = new BlinkRunnable(this);
	/**
	 * Blinks the time every half second for as long as the track stays paused.
	 */
	private final Runnable blinkLoop = new Runnable() {
		@Override
		public void run() {
			// Checked on every tick, so the loop ends by itself once the track resumes or the
			// service is gone.
			if ((audioService != null) && audioService.isPaused()) {
				blinkRunnable.run();
				seekBar.postDelayed(this, 500);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// The views exist only after setContentView, so the lookups must come after it.
		seekBar = (SeekBar)findViewById(R.id.seek_bar);
		currentTimeView = (TextView)findViewById(R.id.current_time);
		progressRunnable = new ProgressUpdater(this);

		String[] titles = getResources().getStringArray(R.array.sound_titles);
		String[] files = getResources().getStringArray(R.array.sound_files);
		List<AudioItem> items = new ArrayList<AudioItem>();
		// Titles and files pair by index. A files array shorter than titles throws here, and extra
		// files are ignored.
		for (int i = 0; i < titles.length; i++) {
			items.add(new AudioItem(titles[i], files[i]));
		}
		playlist = new Playlist(items);
		setListAdapter(new PlaylistAdapter(this, playlist));
		listNeedsRefresh = true;

		View list = getListView();
		// Posted so the fade-in runs after the current message, once the list view is in place.
		list.post(new AnimationStarter(list, AnimationUtils.loadAnimation(this, android.R.anim.fade_in)));
		// BIND_AUTO_CREATE creates each service if it is not running, for as long as the binding
		// lasts.
		bindService(new Intent(this, AudioService.class), audioConnection, BIND_AUTO_CREATE);
		bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AdFallbackManager.startAll();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AdFallbackManager.resumeAll(this);
	}

	@Override
	protected void onPause() {
		// Ads are paused before the superclass call, the reverse of onResume, which resumes them
		// after it.
		AdFallbackManager.pauseAll(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		AdFallbackManager.stopAll();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		AdFallbackManager.destroyAll(this);
		// Both loops post to the seek bar, so removing them here keeps them from running against a
		// destroyed activity.
		seekBar.removeCallbacks(progressRunnable);
		seekBar.removeCallbacks(blinkLoop);
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
		}
		if (cacheBound) {
			unbindService(cacheConnection);
			cacheBound = false;
		}
		super.onDestroy();
	}

	@Override
	protected void onListItemClick(ListView list, View row, int position, long id) {
		// Taps are ignored until a service is present.
		if (audioService != null) {
			AudioItem item = playlist.get(position);
			// AudioItem equality compares title and asset, so tapping the row of the current item
			// toggles between pause and resume, and any other row starts a new track.
			if (item.equals(audioService.getCurrentItem()) && audioService.isPlaying()) {
				audioService.pause();
				updateControls();
			} else if (item.equals(audioService.getCurrentItem()) && audioService.isPaused()) {
				audioService.resume();
				updateControls();
			} else {
				// Posted to run after the click handling returns, with a TrackInfoCallback that
				// will fill the dialog once the metadata is known.
				list.post(new PlayItemRunnable(this, item, new TrackInfoCallback(this)));
			}
		}
	}

	/**
	 * Dialog 2 is the track info: the title of the playing track and its metadata.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 2) {
			// Android builds a managed dialog once per id, so text that arrives later has to go in
			// through showTrackInfo rather than through here.
			trackInfoDialog = new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(trackInfoText)
					.setPositiveButton(android.R.string.ok, null).create();
			return trackInfoDialog;
		}
		return super.onCreateDialog(id);
	}

	final void showTrackInfo(CharSequence text) {
		trackInfoText = text;
		// The dialog is null until dialog 2 has first been created; until then only trackInfoText
		// keeps the text.
		if (trackInfoDialog != null) {
			trackInfoDialog.setMessage(text);
		}
	}

	/**
	 * Sets the seek bar to the track, restarts the progress updates, and blinks the time while the
	 * track is paused; otherwise the time stays shown.
	 */
	final void updateControls() {
		seekBar.removeCallbacks(progressRunnable);
		seekBar.removeCallbacks(blinkLoop);
		currentTimeView.setVisibility(View.VISIBLE);
		blinkVisible = false;
		if (audioService != null) {
			// The duration is 0 when no player is loaded, which gives an empty bar.
			seekBar.setMax(audioService.getDuration());
			// Run at once so the bar and time are right immediately rather than at the first
			// scheduled tick.
			progressRunnable.run();
			if (audioService.isPaused()) {
				// The first blink comes half a second later, and blinkLoop keeps it going from
				// there.
				seekBar.postDelayed(blinkLoop, 500);
			}
		}
	}

	/**
	 * Formats a position in ms as m:ss.
	 */
	static String formatTime(int ms) {
		// Example: 125000 ms gives 2 and 5, so "2:05". Minutes do not wrap, so 3600000 gives
		// "60:00", and getPosition's -1 gives "0:00" because both integer divisions round toward
		// zero.
		return String.format(Locale.US, "%d:%02d", ms / 60000, (ms / 1000) % 60);
	}

	final void showTime(String text) {
		currentTimeView.setText(text);
	}

	final void play(AudioItem item, TrackInfoCallback callback) {
		// Clears the previous track's info first, so the dialog shows nothing stale while the new
		// metadata loads.
		showTrackInfo("");
		// Assumes audioService is set, since unlike the tap path this method does not check it.
		audioService.play(item, callback);
	}

	final void showTrackTitle(String title) {
		if (trackInfoDialog != null) {
			trackInfoDialog.setTitle(title);
		}
	}

	final void refreshList() {
		((PlaylistAdapter)getListAdapter()).setPlaylist(playlist);
		listNeedsRefresh = false;
	}

	/**
	 * Static, so cached metadata outlives this activity and is shared by every instance of it.
	 */
	static Map<AudioItem, TrackMetadata> getTrackCache() {
		return trackCache;
	}
}
