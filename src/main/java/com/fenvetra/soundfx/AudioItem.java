/*
 * Value object for one sound: two items are equal exactly when both title and asset match, so it
 * can key the track cache and be compared with the service's current item.
 */
package com.fenvetra.soundfx;

import java.io.Serializable;

/**
 * One sound of the list: its title and the asset file it plays. It travels as an intent extra.
 */
public final class AudioItem implements Serializable {
	private final String title;
	private final String asset;

	public AudioItem(String title, String asset) {
		this.title = title;
		this.asset = asset;
	}

	public final String getTitle() {
		return title;
	}

	public final String getAsset() {
		return asset;
	}

	@Override
	public final boolean equals(Object other) {
		return (other instanceof AudioItem) && title.equals(((AudioItem)other).title) && asset.equals(((AudioItem)other).asset);
	}

	@Override
	public final int hashCode() {
		// Built from the same two fields that equals compares, so equal items always hash alike in
		// HashMap keys.
		return title.hashCode() * 31 + asset.hashCode();
	}

	/**
	 * The title, which is what a list row shows.
	 */
	@Override
	public final String toString() {
		return title;
	}
}
