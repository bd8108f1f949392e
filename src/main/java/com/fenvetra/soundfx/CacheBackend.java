/*
 * Defines an audio cache addressed by URI. AudioCacheMap implements it with getters that never
 * create entries, setters that create one on first use, and listener calls on real status changes.
 */
package com.fenvetra.soundfx;

/**
 * An audio cache: entries by URI, the folder their files go to, a listener for status changes.
 */
public interface CacheBackend {
	CacheItem getItem(String uri);
	String getPath();
	void setListener(CacheListener listener);
	void setRetryCount(String uri, int count);
	void setStatusAt(String uri, int httpStatus, ItemStatus status);
	void setStatus(String uri, ItemStatus status);
	void setFilePath(String uri, String path);
	void setDownloaded(String uri, boolean isDownloaded);
	String generatePath(String uri);
	String getFilePath(String uri);
	String getFileName(String uri);
	ItemStatus getStatus(String uri);
	boolean isDownloaded(String uri);
	boolean contains(String uri);
}
