/*
 * A started service that turns a file written by AudioCacheSaver back into an AudioCacheMap on the
 * thread that delivers onStartCommand, then stops for that start id and is not restarted if
 * killed.
 */
package com.fenvetra.soundfx;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads an AudioCacheMap that AudioCacheSaver wrote, a new empty one if the file is not there yet,
 * and broadcasts LOADED with it and the file name, or ERROR.
 */
public final class AudioCacheLoader extends Service {
	/**
	 * The same extra keys as AudioCacheSaver, so a map saved there and loaded here travels under
	 * the same names.
	 */
	private static final String EXTRA_AUDIO_CACHE = "com.fenvetra.soundfx.extra.AUDIO_CACHE";
	private static final String EXTRA_FILENAME = "com.fenvetra.soundfx.extra.FILENAME";
	private static final String BROADCAST_LOADED = "com.fenvetra.soundfx.AudioCacheLoader.broadcast.LOADED";
	private static final String BROADCAST_ERROR = "com.fenvetra.soundfx.AudioCacheLoader.broadcast.ERROR";

	@Override
	public final IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {
		String filename = intent.getStringExtra(EXTRA_FILENAME);
		// The intent starts out as LOADED and only its action changes on failure, so an ERROR
		// broadcast still carries the file name.
		Intent result = new Intent(BROADCAST_LOADED).putExtra(EXTRA_FILENAME, filename);
		try {
			result.putExtra(EXTRA_AUDIO_CACHE, read(filename));
		} catch (IOException | RuntimeException e) {
			result.setAction(BROADCAST_ERROR);
		}
		sendBroadcast(result);
		// stopSelf with the start id stops the service only if no later start has arrived.
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	private AudioCacheMap read(String filename) throws IOException {
		// The buffer is sized before the file is opened. A missing file has length 0, and
		// openFileInput then throws FileNotFoundException, which yields an empty map.
		byte[] data = new byte[(int) getFileStreamPath(filename).length()];
		try (DataInputStream in = new DataInputStream(openFileInput(filename))) {
			in.readFully(data);
		} catch (FileNotFoundException e) {
			return new AudioCacheMap();
		}
		Parcel parcel = Parcel.obtain();
		try {
			// unmarshall leaves the read position at the end, so it must be reset to 0 before
			// reading.
			parcel.unmarshall(data, 0, data.length);
			parcel.setDataPosition(0);
			return AudioCacheMap.CREATOR.createFromParcel(parcel);
		} finally {
			// The parcel is recycled even when createFromParcel throws.
			parcel.recycle();
		}
	}
}
