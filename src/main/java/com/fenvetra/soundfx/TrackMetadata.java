/*
 * Holds one track's six metadata strings, fixed by the package-private constructor; empty() gives
 * an instance whose values are all null.
 */
package com.fenvetra.soundfx;

/**
 * A track's metadata as the retriever gives it; any value may be null.
 */
public final class TrackMetadata {
	final String title, artist, album, year, duration, genre;

	TrackMetadata(String title, String artist, String album, String year, String duration, String genre) {
		this.title = title;
		this.artist = artist;
		this.album = album;
		this.year = year;
		this.duration = duration;
		this.genre = genre;
	}

	public static TrackMetadata empty() {
		return new TrackMetadata(null, null, null, null, null, null);
	}
}
