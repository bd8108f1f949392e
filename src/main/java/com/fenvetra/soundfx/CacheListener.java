/*
 * Callback given the URI of a cache entry and its new status.
 */
package com.fenvetra.soundfx;

/**
 * Hears the status changes of cache entries.
 */
public interface CacheListener {
	void onStatusChanged(String uri, ItemStatus status);
}
