/*
 * Receives one TrackMetadata. AudioService calls it at once from its cache, or after a background
 * load.
 */
package com.fenvetra.soundfx;

/**
 * Hears the metadata of a track once it is loaded.
 */
public interface MetadataListener {
	void onMetadataLoaded(TrackMetadata metadata);
}
