/*
 * An ordered list of sounds wrapped for the adapter and the service, compared element by element.
 */
package com.fenvetra.soundfx;

import java.util.List;

/**
 * The sounds in the order the list shows them.
 */
public final class Playlist {
	private final List<AudioItem> items;

	public Playlist(List<AudioItem> items) {
		// The list is kept as given, not copied, so later changes to the caller's list show
		// through here.
		this.items = items;
	}

	public final int size() {
		return items.size();
	}

	public final AudioItem get(int index) {
		return items.get(index);
	}

	public final List<AudioItem> getItems() {
		return items;
	}

	/**
	 * True when the other list is missing or holds other sounds or another order.
	 */
	public final boolean differsFrom(Playlist other) {
		// List.equals compares pairwise with AudioItem.equals, so two playlists with the same
		// titles and assets in the same order do not differ.
		return (other == null) || !items.equals(other.items);
	}
}
