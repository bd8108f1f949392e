/*
 * Owns at most one MediaPlayer: play builds a new one for every track, and it is released on
 * failure or when the service is destroyed. The current item and a paused flag are kept beside it.
 * Bound clients get the service through ServiceBinder and call play, pause and resume directly,
 * while a started PLAY_IF_PAUSED intent resumes only the item it names. Metadata comes from the
 * track cache given to setTrackCache, and is loaded in the background when the cache lacks it.
 */
package com.fenvetra.soundfx;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;
import java.util.Map;

/**
 * Plays the sounds of the playlist from the app's assets and keeps the current track for the
 * screen and the ads.
 */
public final class AudioService extends Service {
	private static final String ACTION_PLAY_IF_PAUSED = "com.fenvetra.soundfx.audio.action.PLAY_IF_PAUSED";
	private static final String EXTRA_AUDIO_ITEM = "com.fenvetra.soundfx.extra.AUDIO_ITEM";

	private Playlist playlist;
	private AudioItem currentItem;
	private MediaPlayer player;
	/**
	 * Set only by pause and cleared by resume and play, so a finished track counts as neither
	 * playing nor paused.
	 */
	private boolean paused;
	private Map<AudioItem, TrackMetadata> trackCache;

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}

	/**
	 * PLAY_IF_PAUSED resumes the item of its extra when that item is the paused one.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if ((intent != null) && ACTION_PLAY_IF_PAUSED.equals(intent.getAction())) {
			// paused can only be true after play has set currentItem, so the equals call has a
			// non-null receiver.
			if (paused && currentItem.equals(intent.getSerializableExtra(EXTRA_AUDIO_ITEM))) {
				resume();
			}
		}
		// NOT_STICKY: a killed service is not restarted to redeliver the intent.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		release();
	}

	private void release() {
		if (player != null) {
			player.release();
			// Nulling the player makes isPlaying false, getDuration 0 and getPosition -1.
			player = null;
		}
	}

	public final Playlist getPlaylist() {
		return playlist;
	}

	public final void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Selects the first track when no track is loaded; a loaded track stays.
	 */
	public final void initPlayback() {
		// An empty or missing playlist leaves currentItem unchanged.
		if ((player == null) && (playlist != null) && (playlist.size() > 0)) {
			currentItem = playlist.get(0);
		}
	}

	public final void setTrackCache(Map<AudioItem, TrackMetadata> trackCache) {
		this.trackCache = trackCache;
	}

	/**
	 * The position in ms, or -1 when no track is loaded.
	 */
	public final int getPosition() {
		return (player == null) ? -1 : player.getCurrentPosition();
	}

	public final int getDuration() {
		return (player == null) ? 0 : player.getDuration();
	}

	public final boolean isPlaying() {
		return (player != null) && player.isPlaying();
	}

	public final boolean isPaused() {
		return paused;
	}

	public final AudioItem getCurrentItem() {
		return currentItem;
	}

	public final void pause() {
		// An idle or finished player is not playing, so paused stays false for it.
		if (isPlaying()) {
			player.pause();
			paused = true;
		}
	}

	public final void resume() {
		// Calls start on the existing player, which pause left in place.
		if (paused) {
			player.start();
			paused = false;
		}
	}

	/**
	 * Plays the item's asset from its start. Its metadata goes to the listener from the track-data
	 * cache, or else from a MetadataLoaderTask, whose result the cache then keeps.
	 */
	public final void play(final AudioItem item, final MetadataListener listener) {
		// The old player is released first, so two tracks never play at once.
		release();
		currentItem = item;
		paused = false;
		try {
			AssetFileDescriptor file = getAssets().openFd(item.getAsset());
			player = new MediaPlayer();
			player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
			// setDataSource has taken what it needs from the asset descriptor, so it is closed
			// before prepare.
			file.close();
			// prepare is synchronous, so the calling thread waits until the player is ready.
			player.prepare();
			player.start();
			// Without a cache, every play loads the metadata again.
			TrackMetadata cached = (trackCache != null) ? trackCache.get(item) : null;
			if (cached != null) {
				listener.onMetadataLoaded(cached);
			} else {
				// A second descriptor is opened for the loader, because the first one is already
				// closed.
				new MetadataLoaderTask(new MetadataListener() {
					@Override
					public void onMetadataLoaded(TrackMetadata metadata) {
						if (trackCache != null) {
							// Stored under the item, so the next play of an equal item is answered
							// from the cache.
							trackCache.put(item, metadata);
						}
						listener.onMetadataLoaded(metadata);
					}
				}).execute(new AssetFileDescriptor[] { getAssets().openFd(item.getAsset()) });
			}
		} catch (IOException e) {
			// On failure the player is released and the listener is never called, but currentItem
			// still names the failed item.
			release();
		}
	}
}
