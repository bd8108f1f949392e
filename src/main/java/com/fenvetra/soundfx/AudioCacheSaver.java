/*
 * Marshals the AudioCacheMap from the intent into a private file named by the FILENAME extra, the
 * byte form AudioCacheLoader reads back. The write runs on the thread that delivers
 * onStartCommand, and one broadcast reports the outcome.
 */
package com.fenvetra.soundfx;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes the AudioCacheMap it is given to a file in the app's files dir and broadcasts SAVED, or
 * ERROR, with the file name.
 */
public final class AudioCacheSaver extends Service {
	private static final String EXTRA_AUDIO_CACHE = "com.fenvetra.soundfx.extra.AUDIO_CACHE";
	private static final String EXTRA_FILENAME = "com.fenvetra.soundfx.extra.FILENAME";
	private static final String BROADCAST_SAVED = "com.fenvetra.soundfx.AudioCacheSaver.broadcast.SAVED";
	private static final String BROADCAST_ERROR = "com.fenvetra.soundfx.AudioCacheSaver.broadcast.ERROR";

	@Override
	public final IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {
		String filename = intent.getStringExtra(EXTRA_FILENAME);
		AudioCacheMap cache = intent.getParcelableExtra(EXTRA_AUDIO_CACHE);
		String action = BROADCAST_SAVED;
		Parcel parcel = Parcel.obtain();
		// MODE_PRIVATE replaces any earlier file of that name rather than appending to it.
		try (FileOutputStream out = openFileOutput(filename, MODE_PRIVATE)) {
			cache.writeToParcel(parcel, 0);
			// marshall yields the parcel's raw bytes, which become the whole file content.
			out.write(parcel.marshall());
		} catch (IOException e) {
			// Only the action changes on failure, so ERROR carries the file name just as SAVED
			// does.
			action = BROADCAST_ERROR;
		} finally {
			// The parcel goes back to the pool whether or not the write succeeded.
			parcel.recycle();
		}
		sendBroadcast(new Intent(action).putExtra(EXTRA_FILENAME, filename));
		// Stops only if this is the latest start id, so a newer save that has already arrived
		// keeps the service alive.
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
