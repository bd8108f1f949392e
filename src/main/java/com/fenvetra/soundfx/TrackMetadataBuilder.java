/*
 * Gathers the six metadata values through chainable setters, each returning this; build() then
 * copies whatever is set into a new TrackMetadata, and any value never set stays null.
 */
package com.fenvetra.soundfx;

/**
 * Collects the six metadata values and builds a TrackMetadata.
 */
public final class TrackMetadataBuilder {
	private String title, artist, album, year, duration, genre;

	public final TrackMetadataBuilder setTitle(String title) {
		this.title = title;
		return this;
	}

	public final TrackMetadataBuilder setArtist(String artist) {
		this.artist = artist;
		return this;
	}

	public final TrackMetadataBuilder setAlbum(String album) {
		this.album = album;
		return this;
	}

	public final TrackMetadataBuilder setYear(String year) {
		this.year = year;
		return this;
	}

	public final TrackMetadataBuilder setDuration(String duration) {
		this.duration = duration;
		return this;
	}

	public final TrackMetadataBuilder setGenre(String genre) {
		this.genre = genre;
		return this;
	}

	/**
	 * The builder can be used again, because later setter calls change only the builder and never
	 * an instance already built.
	 */
	public final TrackMetadata build() {
		return new TrackMetadata(title, artist, album, year, duration, genre);
	}
}
