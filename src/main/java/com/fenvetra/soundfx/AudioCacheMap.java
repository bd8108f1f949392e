/*
 * Keeps cache entries in a map keyed by URI and writes them to and from a Parcel, the form
 * AudioCacheSaver stores and AudioCacheLoader reads. Getters never create an entry: for an unknown
 * URI they return a fresh empty CacheItem. Every setter goes through entry(), which creates the
 * entry on first use. Only setStatus, which setStatusAt also calls, notifies the listener, and
 * only when the status really changes.
 */
package com.fenvetra.soundfx;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache: CacheItems by URI, their files in a folder under java.io.tmpdir, which Android
 * points at the app's cache dir.
 */
public final class AudioCacheMap implements CacheBackend, Parcelable {
	public static final AudioCacheMap EMPTY = new AudioCacheMap();

	public static final Creator<AudioCacheMap> CREATOR = new Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel in) {
			AudioCacheMap map = new AudioCacheMap();
			// The count that writeToParcel writes first drives this loop. Each key is followed by
			// the fields in the order CacheItem(Parcel) reads them, so the two sides must stay in
			// step.
			for (int n = in.readInt(); n > 0; n--) {
				map.items.put(in.readString(), new CacheItem(in));
			}
			return map;
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};

	private final HashMap<String, CacheItem> items = new HashMap<>();
	/**
	 * Computed per instance and not written to the parcel, so a loaded map derives its folder
	 * again.
	 */
	private final File folder = new File(System.getProperty("java.io.tmpdir"), "audio");
	private CacheListener listener;

	private CacheItem entry(String uri) {
		CacheItem item = items.get(uri);
		if (item == null) {
			item = new CacheItem();
			items.put(uri, item);
		}
		return item;
	}

	@Override
	public final CacheItem getItem(String uri) {
		CacheItem item = items.get(uri);
		// A new item on every call for an unknown URI, so changes made to it are not kept;
		// contains tells real entries apart from these.
		return (item != null) ? item : CacheItem.empty();
	}

	@Override
	public final String getPath() {
		return folder.getPath();
	}

	@Override
	public final void setListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public final void setRetryCount(String uri, int count) {
		entry(uri).retryCount = count;
	}

	@Override
	public final void setStatusAt(String uri, int httpStatus, ItemStatus status) {
		entry(uri).httpStatus = httpStatus;
		// The HTTP status is stored first, so a listener fired by setStatus can already read it
		// from the entry.
		setStatus(uri, status);
	}

	@Override
	public final void setStatus(String uri, ItemStatus status) {
		CacheItem item = entry(uri);
		// Setting the same status again is silent, so repeated updates do not produce repeated
		// notifications.
		if (item.status != status) {
			item.status = status;
			if (listener != null) {
				listener.onStatusChanged(uri, status);
			}
		}
	}

	@Override
	public final void setFilePath(String uri, String path) {
		entry(uri).path = path;
	}

	@Override
	public final void setDownloaded(String uri, boolean isDownloaded) {
		entry(uri).downloaded = isDownloaded;
	}

	@Override
	public final String generatePath(String uri) {
		// The file name is the URI's hash in hex: hash 255 gives "ff" and hash -1 gives
		// "ffffffff". Two URIs with equal hashes therefore share one path.
		return new File(folder, Integer.toHexString(uri.hashCode())).getPath();
	}

	@Override
	public final String getFilePath(String uri) {
		return getItem(uri).path;
	}

	@Override
	public final String getFileName(String uri) {
		// For an unknown URI the path is "" and the name is "" too.
		return new File(getFilePath(uri)).getName();
	}

	@Override
	public final ItemStatus getStatus(String uri) {
		return getItem(uri).status;
	}

	@Override
	public final boolean isDownloaded(String uri) {
		return getItem(uri).downloaded;
	}

	@Override
	public final boolean contains(String uri) {
		return items.containsKey(uri);
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel out, int flags) {
		// The size is written first, because createFromParcel reads it to know how many entries
		// follow.
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> e : items.entrySet()) {
			out.writeString(e.getKey());
			e.getValue().writeTo(out);
		}
	}
}
