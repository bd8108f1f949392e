/*
 * Stored by name in parcels, so the constants must keep their names for saved caches to load.
 */
package com.fenvetra.soundfx;

/**
 * Where a cache entry stands on its way from a URI to a downloaded file.
 */
public enum ItemStatus {
	NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR
}
