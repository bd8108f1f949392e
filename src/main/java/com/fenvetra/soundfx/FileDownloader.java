/*
 * A started service that runs each download on its own thread and tracks running downloads by
 * source URI in a map shared between the main thread and the workers. A request carries the target
 * path, the Accept header, a list of MIME types to refuse and an autoplay flag that DOWNLOADED
 * echoes back. CANCEL only sets a flag, which the worker checks between buffer reads. Every
 * broadcast carries the source URI, and each worker calls stopSelf for its own start id when it
 * ends.
 */
package com.fenvetra.soundfx;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads a URI to a file on a background thread, broadcasting DOWNLOADING, then DOWNLOADED, or
 * ERROR. CANCEL stops a running download and broadcasts CANCELLED.
 */
public final class FileDownloader extends Service {
	private static final String EXTRA_FROM_URI = "com.fenvetra.soundfx.extra.FROM_URI";
	private static final String EXTRA_TO_PATH = "com.fenvetra.soundfx.extra.TO_PATH";
	private static final String EXTRA_AUTOPLAY = "com.fenvetra.soundfx.extra.AUTOPLAY";
	private static final String EXTRA_ACCEPT_HEADER = "com.fenvetra.soundfx.extra.ACCEPT_HEADER";
	private static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.fenvetra.soundfx.extra.UNACCEPTABLE_MIME_TYPES";
	private static final String EXTRA_ERROR_MESSAGE = "com.fenvetra.soundfx.extra.ERROR_MESSAGE";
	private static final String ACTION_CANCEL = "com.fenvetra.soundfx.FileDownloader.action.CANCEL";
	/**
	 * The event name is appended to this prefix, so DOWNLOADED goes out as this prefix followed by
	 * "DOWNLOADED".
	 */
	private static final String BROADCAST = "com.fenvetra.soundfx.FileDownloader.broadcast.";

	/**
	 * Concurrent because workers remove their entries while onStartCommand reads and writes the
	 * map on the main thread.
	 */
	private final Map<String, Download> running = new ConcurrentHashMap<>();

	@Override
	public final IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {
		String from = intent.getStringExtra(EXTRA_FROM_URI);
		// CANCEL for a URI that is not running does nothing.
		if (ACTION_CANCEL.equals(intent.getAction())) {
			Download download = running.get(from);
			if (download != null) {
				download.cancelled = true;
			}
		} else {
			Download download = new Download(intent, startId);
			// A second request for a URI still downloading replaces the map entry, so a later
			// CANCEL reaches only the newer download.
			running.put(from, download);
			new Thread(download).start();
		}
		return START_NOT_STICKY;
	}

	private void broadcast(String name, Intent extras) {
		sendBroadcast(new Intent(BROADCAST + name).putExtras(extras));
	}

	private final class Download implements Runnable {
		private final Intent intent;
		private final int startId;
		/**
		 * Volatile because the main thread writes it and the worker thread reads it.
		 */
		volatile boolean cancelled;

		Download(Intent intent, int startId) {
			this.intent = intent;
			this.startId = startId;
		}

		@Override
		public final void run() {
			String from = intent.getStringExtra(EXTRA_FROM_URI);
			// One intent is reused for every broadcast, so extras added earlier, such as TO_PATH,
			// stay in the later broadcasts.
			Intent result = new Intent().putExtra(EXTRA_FROM_URI, from);
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(from).openConnection();
				connection.setRequestProperty("Accept", intent.getStringExtra(EXTRA_ACCEPT_HEADER));
				int code = connection.getResponseCode();
				// String.valueOf turns a missing type into "null", and only the part before any
				// parameters is kept: "audio/mpeg; charset=x" becomes "audio/mpeg".
				String type = String.valueOf(connection.getContentType()).split(";")[0].trim();
				// Any code of 300 or more becomes an ERROR broadcast with the code and reason
				// phrase in its message.
				if (code >= 300) {
					throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
				}
				// The type is checked before the file is opened, so a refused type leaves no file
				// behind.
				if (intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES).contains(type)) {
					throw new IOException("Unacceptable type " + type);
				}
				String to = intent.getStringExtra(EXTRA_TO_PATH);
				broadcast("DOWNLOADING", result.putExtra(EXTRA_TO_PATH, to));
				if (copy(connection.getInputStream(), new File(to))) {
					// The autoplay flag defaults to false when the request did not set it.
					broadcast("DOWNLOADED", result.putExtra(EXTRA_AUTOPLAY, intent.getBooleanExtra(EXTRA_AUTOPLAY, false)));
				} else {
					broadcast("CANCELLED", result);
				}
			} catch (IOException e) {
				// The exception message travels as the error text.
				broadcast("ERROR", result.putExtra(EXTRA_ERROR_MESSAGE, e.getMessage()));
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
				// The two-argument remove drops the entry only if it still maps to this download,
				// so a newer download for the same URI stays registered.
				running.remove(from, this);
				// The service stops only when this is the most recent start id, so newer requests
				// keep it running.
				stopSelf(startId);
			}
		}

		// Returns false, with the partial file removed, when cancelled.
		private boolean copy(InputStream input, File file) throws IOException {
			boolean done = false;
			try (InputStream in = input; OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				// cancelled is checked before each read, so a cancel takes effect within one
				// 8192-byte buffer.
				for (int n; !cancelled && (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
				// A cancel that arrives after the last read still counts, so the file is deleted
				// and CANCELLED is reported.
				done = !cancelled;
			} finally {
				// done is also false when a read or write throws, so a failed copy leaves no
				// partial file either.
				if (!done) {
					file.delete();
				}
			}
			return done;
		}
	}
}
