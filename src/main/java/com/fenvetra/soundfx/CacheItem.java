/*
 * Mutable entry state. The Parcel constructor reads exactly the order writeTo writes: path, status
 * name, downloaded as an int, HTTP status, then retry count.
 */
package com.fenvetra.soundfx;

import android.os.Parcel;

/**
 * One cache entry: the file a URI is downloaded to, its status, and the last HTTP status and retry
 * count.
 */
public final class CacheItem {
	String path = "";
	ItemStatus status = ItemStatus.NONE;
	boolean downloaded;
	int httpStatus, retryCount;

	CacheItem() {
	}

	CacheItem(Parcel in) {
		path = in.readString();
		// The status travels by name, so a renamed ItemStatus constant makes older saved data
		// throw IllegalArgumentException here.
		status = ItemStatus.valueOf(in.readString());
		downloaded = in.readInt() != 0;
		httpStatus = in.readInt();
		retryCount = in.readInt();
	}

	final void writeTo(Parcel out) {
		out.writeString(path);
		out.writeString(status.name());
		out.writeInt(downloaded ? 1 : 0);
		out.writeInt(httpStatus);
		out.writeInt(retryCount);
	}

	/**
	 * A new object each time, so no caller can change a shared default.
	 */
	public static CacheItem empty() {
		return new CacheItem();
	}
}
