/*
 * Last step of a cache delete, run after the file is gone. It goes through the service's setters
 * so the status listener fires, then broadcasts the deleted path.
 */
package com.fenvetra.soundfx;

/**
 * After a DeleteTask: marks the entry not downloaded and READY and broadcasts DELETED.
 */
final class DeleteCallback implements Runnable {
	private final AudioCacheService service;
	private final String uri, path;

	DeleteCallback(AudioCacheService service, String uri, String path) {
		this.service = service;
		this.uri = uri;
		this.path = path;
	}

	@Override
	public final void run() {
		service.setDownloaded(uri, false);
		// Downloaded is cleared before the status changes, so whatever reacts to READY already
		// sees the entry as not downloaded.
		service.setStatus(uri, ItemStatus.READY);
		service.broadcastDeleted(uri, path);
	}
}
