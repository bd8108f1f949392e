/*
 * Links a cache's listener slot to AudioCacheService. Each status change is broadcast first and
 * then passed on.
 */
package com.fenvetra.soundfx;

/**
 * Passes a status change of the service's cache to its STATUS_CHANGE broadcast and to the listener
 * set on the service.
 */
class CacheChangeListener implements CacheListener {
	private final AudioCacheService service;

	CacheChangeListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public final void onStatusChanged(String uri, ItemStatus status) {
		service.broadcastStatusChange(uri, status);
		// The service's listener is read on every change, so a listener set after this object was
		// made still hears the changes.
		if (service.listener != null) {
			service.listener.onStatusChanged(uri, status);
		}
	}
}
