/*
 * An ArrayAdapter whose default row view shows each item's toString, which is its title, and which
 * is refilled from a playlist.
 */
package com.fenvetra.soundfx;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Shows each sound of a playlist as a row with its title.
 */
public final class PlaylistAdapter extends ArrayAdapter<AudioItem> {

	public PlaylistAdapter(Context context, Playlist playlist) {
		super(context, android.R.layout.simple_list_item_1);
		setPlaylist(playlist);
	}

	public final void setPlaylist(Playlist playlist) {
		// With notification off, clearing and refilling fires no per-step updates.
		// notifyDataSetChanged then sends one change and turns notification back on.
		setNotifyOnChange(false);
		clear();
		addAll(playlist.getItems());
		notifyDataSetChanged();
	}
}
