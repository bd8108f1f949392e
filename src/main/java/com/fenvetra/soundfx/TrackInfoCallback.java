/*
 * Builds the dialog text from the loaded metadata, writing a labelled line only for each value
 * that is present.
 */
package com.fenvetra.soundfx;

/**
 * Shows a track's loaded metadata in the track-info dialog (id 2), a line for each value there is.
 */
final class TrackInfoCallback implements MetadataListener {
	final Audio110582 audio;

	TrackInfoCallback(Audio110582 audio) {
		this.audio = audio;
	}

	@Override
	public final void onMetadataLoaded(TrackMetadata metadata) {
		StringBuilder text = new StringBuilder();
		addLine(text, "Artist", metadata.artist);
		addLine(text, "Album", metadata.album);
		addLine(text, "Year", metadata.year);
		if (metadata.duration != null) {
			// The duration is a string of milliseconds: "125000" is shown as "2:05". A value that
			// is not a number makes parseInt throw.
			addLine(text, "Duration", Audio110582.formatTime(Integer.parseInt(metadata.duration)));
		}
		addLine(text, "Genre", metadata.genre);
		audio.showTrackInfo(text);
	}

	private static void addLine(StringBuilder text, String label, String value) {
		// Null values add nothing. Each line ends with a newline, so metadata without any values
		// gives empty text.
		if (value != null) {
			text.append(label).append(": ").append(value).append('\n');
		}
	}
}
