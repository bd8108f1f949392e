/*
 * Ties the listener to the service that owns the loader receiver, so status changes of the loaded
 * cache reach that service.
 */
package com.fenvetra.soundfx;

/**
 * The CacheChangeListener a freshly loaded cache gets from the service's loader receiver.
 */
final class LoadCallback extends CacheChangeListener {
	LoadCallback(AudioCacheService.AudioCacheLoaderReceiver receiver) {
		super(receiver.service);
	}
}
