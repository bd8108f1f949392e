/*
 * Deletes the file whose path is the first execute argument off the main thread, then hands
 * completion to a DeleteCallback.
 */
package com.fenvetra.soundfx;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a cached file in the background, then runs its DeleteCallback on the main thread.
 */
final class DeleteTask extends AsyncTask<String, Void, Void> {
	private final DeleteCallback callback;

	DeleteTask(DeleteCallback callback) {
		this.callback = callback;
	}

	@Override
	protected final Void doInBackground(String... paths) {
		// The result of delete is ignored, so the callback runs whether or not the file was
		// removed.
		new File(paths[0]).delete();
		return null;
	}

	@Override
	protected final void onPostExecute(Void result) {
		// onPostExecute runs on the main thread, so the callback updates the cache there.
		callback.run();
	}
}
