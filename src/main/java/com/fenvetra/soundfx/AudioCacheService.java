/*
 * Runs an Android service that keeps a cache of audio files keyed by source URI, while the real
 * work happens in other services: FileDownloader fetches files, AudioCacheSaver writes the cache
 * file and AudioCacheLoader reads it. Commands arrive as intents in onStartCommand or as direct
 * calls through the CacheBackend methods. Results come back as broadcasts to three nested
 * receivers, which update the cache entries and send them on as AudioCache broadcasts for clients.
 * The fields loadingFileName, savingFileName, loadedFileName and pendingFileName coordinate files:
 * switching to another file first saves the current one, and the saver receiver starts the pending
 * load when that save ends, whatever its outcome. The receivers are registered in onCreate, so
 * results that arrive before then or after onDestroy are not seen here.
 */
package com.fenvetra.soundfx;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements CacheBackend by forwarding each query or update to the cache field. While cache is
 * null, as it is after onDestroy, each method returns a neutral value instead: an empty string,
 * false, ItemStatus.NONE or an empty CacheItem.
 */
public class AudioCacheService extends Service implements CacheBackend {

	/**
	 * Extra keys put on intents to the helper services; each key string has to match the one the
	 * receiving side reads.
	 */
	private static final String EXTRA_AUDIO_CACHE = "com.fenvetra.soundfx.extra.AUDIO_CACHE";
	private static final String EXTRA_ACCEPT_HEADER = "com.fenvetra.soundfx.extra.ACCEPT_HEADER";
	private static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.fenvetra.soundfx.extra.UNACCEPTABLE_MIME_TYPES";
	
	
	/**
	 * Actions that onStartCommand dispatches on; START only brings the service up.
	 */
	private static final String ACTION_AUDIO_CACHE_START = "com.fenvetra.soundfx.AudioCache.action.START";
	
	@Override
	public IBinder onBind(Intent intent) {
		// Each bind hands out a new ServiceBinder built around this service instance.
		return new ServiceBinder(this);
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true asks the system to call onRebind, not onBind, when clients bind again
		// after all of them have unbound.
		return true;
	}
	
	private static final String ACTION_AUDIO_CACHE_DOWNLOAD = "com.fenvetra.soundfx.AudioCache.action.DOWNLOAD";
	private static final String ACTION_AUDIO_CACHE_DELETE = "com.fenvetra.soundfx.AudioCache.action.DELETE";
	private static final String ACTION_AUDIO_CACHE_SAVE_CACHE = "com.fenvetra.soundfx.AudioCache.action.SAVE_CACHE";
    private static final String ACTION_AUDIO_CACHE_SET_ITEM = "com.fenvetra.soundfx.AudioCache.action.SET_ITEM";
	private static final String ACTION_AUDIO_CACHE_LOAD_CACHE = "com.fenvetra.soundfx.AudioCache.action.LOAD_CACHE";
	
	private static final String EXTRA_FROM_URI = "com.fenvetra.soundfx.extra.FROM_URI";
	private static final String EXTRA_TO_PATH = "com.fenvetra.soundfx.extra.TO_PATH";
	private static final String EXTRA_OVERWRITE = "com.fenvetra.soundfx.extra.OVERWRITE";
	private static final String EXTRA_AUTOPLAY = "com.fenvetra.soundfx.extra.AUTOPLAY";
	private static final String EXTRA_FILENAME = "com.fenvetra.soundfx.extra.FILENAME";
	private static final String EXTRA_FILE = "com.fenvetra.soundfx.extra.FILE";
	private static final String EXTRA_STATUS = "com.fenvetra.soundfx.extra.STATUS";
	/**
	 * Broadcasts this service sends to its own clients once helper results or cache events have
	 * been handled.
	 */
	private static final String BROADCAST_ERROR = "com.fenvetra.soundfx.AudioCache.broadcast.ERROR";
	private static final String BROADCAST_SAVED = "com.fenvetra.soundfx.AudioCache.broadcast.SAVED";
	private static final String BROADCAST_LOADED = "com.fenvetra.soundfx.AudioCache.broadcast.LOADED";
	private static final String BROADCAST_CANCELLED = "com.fenvetra.soundfx.AudioCache.broadcast.CANCELLED";
	
	/**
	 * Broadcasts FileDownloader sends back; downloaderReceiver is registered for these four.
	 */
	private static final String ACTION_FILEDOWNLOADER_BROADCAST_DOWNLOADED = "com.fenvetra.soundfx.FileDownloader.broadcast.DOWNLOADED";
	private static final String ACTION_FILEDOWNLOADER_BROADCAST_DOWNLOADING = "com.fenvetra.soundfx.FileDownloader.broadcast.DOWNLOADING";
	private static final String ACTION_FILEDOWNLOADER_BROADCAST_CANCELLED = "com.fenvetra.soundfx.FileDownloader.broadcast.CANCELLED";
	private static final String ACTION_FILEDOWNLOADER_BROADCAST_ERROR = "com.fenvetra.soundfx.FileDownloader.broadcast.ERROR";

	/**
	 * Action sent to FileDownloader to stop a download that is under way.
	 */
	private static final String ACTION_FILEDOWNLOADER_ACTION_CANCEL = "com.fenvetra.soundfx.FileDownloader.action.CANCEL";
	
	private static final String BROADCAST_DOWNLOADING = "com.fenvetra.soundfx.AudioCache.broadcast.DOWNLOADING";
    private static final String BROADCAST_DOWNLOADED = "com.fenvetra.soundfx.AudioCache.broadcast.DOWNLOADED";
	
	private static final String BROADCAST_DELETED = "com.fenvetra.soundfx.AudioCache.broadcast.DELETED";
	
	private static final String BROADCAST_STATUS_CHANGE = "com.fenvetra.soundfx.AudioCache.broadcast.STATUS_CHANGE";
	
	/**
	 * Result broadcasts from AudioCacheSaver, handled by saverReceiver.
	 */
	private static final String ACTION_AUDIO_CACHE_SAVED = "com.fenvetra.soundfx.AudioCacheSaver.broadcast.SAVED";
	private static final String ACTION_AUDIO_CACHE_CANCELLED = "com.fenvetra.soundfx.AudioCacheSaver.broadcast.CANCELLED";
	private static final String ACTION_AUDIO_CACHE_ERROR = "com.fenvetra.soundfx.AudioCacheSaver.broadcast.ERROR";

	/**
	 * Result broadcasts from AudioCacheLoader, handled by loaderReceiver.
	 */
	private static final String ACTION_AUDIO_CACHE_LOADED = "com.fenvetra.soundfx.AudioCacheLoader.broadcast.LOADED";
	private static final String ACTION_AUDIO_CACHE_LOAD_CANCELLED = "com.fenvetra.soundfx.AudioCacheLoader.broadcast.CANCELLED";
	private static final String ACTION_AUDIO_CACHE_LOAD_ERROR = "com.fenvetra.soundfx.AudioCacheLoader.broadcast.ERROR";

	/**
	 * Sent instead of starting a download when overwrite is off and the file is already on disk.
	 */
	private static final String ACTION_IS_ALREADY_IN_CACHE = "com.fenvetra.soundfx.AudioCache.broadcast.ALREADY_IN_CACHE";
	private static final String EXTRA_ERROR_MESSAGE = "com.fenvetra.soundfx.extra.ERROR_MESSAGE";
	
    /**
     * Used when a save or load intent carries no filename or an empty one.
     */
    private static final String DEFAULT_AUDIO_CACHE_FILENAME = "com.fenvetra.soundfx_cache.dat";

	@Override
	public void onCreate() {
		// Initialised here because download and deleteCachedFile both ask
		// ConnectivityChecker.isAvailable before doing any work.
		ConnectivityChecker.init(getApplicationContext());
		// Replaces the shared EMPTY instance as well as null, so the service never attaches its
		// listener to the shared object.
		if (cache == null || (cache == AudioCacheMap.EMPTY)) {
			cache = new AudioCacheMap();
		}
		cache.setListener(new CacheChangeListener(this));
		// Each null check keeps a receiver from being registered a second time if onCreate runs
		// while one is still held.
		if (downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter(ACTION_FILEDOWNLOADER_BROADCAST_DOWNLOADED);
			filter.addAction(ACTION_FILEDOWNLOADER_BROADCAST_DOWNLOADING);
			filter.addAction(ACTION_FILEDOWNLOADER_BROADCAST_CANCELLED);
			filter.addAction(ACTION_FILEDOWNLOADER_BROADCAST_ERROR);
			// An intent that carries CATEGORY_DEFAULT matches a filter only if the filter lists
			// that category too.
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			downloaderReceiver = new FileDownloaderReceiver(this);
			if (downloaderReceiver != null) {
				registerAppReceiver(downloaderReceiver, filter);
			}
		}
		if (saverReceiver == null) {
			IntentFilter filter = new IntentFilter(ACTION_AUDIO_CACHE_SAVED);
			filter.addAction(ACTION_AUDIO_CACHE_CANCELLED);
			filter.addAction(ACTION_AUDIO_CACHE_ERROR);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			saverReceiver = new AudioCacheSaverReceiver(this);
			if (saverReceiver != null) {
				registerAppReceiver(saverReceiver, filter);
				// Clears in-flight save state, because saveCacheFile skips any file whose name
				// equals savingFileName.
				saving = false;
				savingFileName = "";
			}
		}
		if (loaderReceiver == null) {
			IntentFilter filter = new IntentFilter(ACTION_AUDIO_CACHE_LOADED);
			filter.addAction(ACTION_AUDIO_CACHE_LOAD_CANCELLED);
			filter.addAction(ACTION_AUDIO_CACHE_LOAD_ERROR);
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			loaderReceiver = new AudioCacheLoaderReceiver(this);
			if (loaderReceiver != null) {
				registerAppReceiver(loaderReceiver, filter);
				loading = false;
				loadingFileName = "";
			}
		}
	}
	
	/**
	 * From API 33 the registration takes an export flag, and RECEIVER_NOT_EXPORTED limits delivery
	 * to broadcasts from this app; older releases have no such parameter.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}
	
	@Override
	public void onDestroy() {
		// The receivers are unregistered first, so the final save's result is not handled here and
		// no pending load starts. savingFileName is cleared to "", so the duplicate check in
		// saveCacheFile lets this save through; nothing is saved if loadedFileName is empty.
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFileName = "";
		}
		if (loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFileName = "";
		}
		saveCacheFile(loadedFileName);
		if (cache != null) {
			// Detaches this service from the cache object before the reference is dropped.
			cache.setListener(null);
		}
		cache = null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		// Actions not listed here fall through and only return START_NOT_STICKY.
		if (ACTION_AUDIO_CACHE_START.equals(action)) {
			// Starting the service needs no further work.
		} else if (ACTION_AUDIO_CACHE_SAVE_CACHE.equals(action)) {
		    String filename = intent.getStringExtra(EXTRA_FILENAME);
		    if ((filename == null) || (filename.length() == 0)) {
		        filename = DEFAULT_AUDIO_CACHE_FILENAME;
		    }
			saveCacheFile(filename);
		} else if (ACTION_AUDIO_CACHE_LOAD_CACHE.equals(action)) {
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            if ((filename == null) || (filename.length() == 0)) {
                filename = DEFAULT_AUDIO_CACHE_FILENAME;
            }
            loadCache(filename);
        } else if (ACTION_AUDIO_CACHE_SET_ITEM.equals(action)) {
            // Items are not changed through this action.
		} else if (ACTION_AUDIO_CACHE_DOWNLOAD.equals(action)) {
			String from_uri = intent.getStringExtra(EXTRA_FROM_URI);
			// Both flags default to false when the extra is absent.
			boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, false);
			boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
			download(from_uri, overwrite, autoplay);
		} else if (ACTION_AUDIO_CACHE_DELETE.equals(action)) {
			String from_uri = intent.getStringExtra(EXTRA_FROM_URI);
			deleteCachedFile(from_uri);
		}
		
		// The system does not recreate the service after killing it unless start intents are still
		// pending.
		return START_NOT_STICKY;
	}
	
	
	/**
	 * Hands the whole cache to AudioCacheSaver as an extra and records the name in savingFileName.
	 * A second request for the same name is skipped while the first is in flight. A request for
	 * another name replaces savingFileName, so AudioCacheSaverReceiver ignores the earlier save's
	 * result from then on.
	 */
	private void saveCacheFile(String filename) {
    	if ((filename != null) && (filename.length() > 0) && (cache != null)) {
    		if (!filename.equals(savingFileName)) {
	    		Intent intent = new Intent(this, AudioCacheSaver.class);
	    		intent.putExtra(EXTRA_AUDIO_CACHE, (AudioCacheMap)cache);
	    		intent.putExtra(EXTRA_FILENAME, filename);
	    		saving = true;
	    		savingFileName = filename;
	    		startService(intent);
    		}
    	}
    }
    
    // Saves the loaded cache first, then loads the given file once saving has finished.
    public final void switchCacheFile(String filename) {
    	// No loaded file means a plain load. A different file is stored in pendingFileName and the
    	// current file is saved, after which AudioCacheSaverReceiver loads it; for example, with
    	// a.dat loaded, switching to b.dat saves a.dat, then loads b.dat on SAVED, CANCELLED or
    	// ERROR. The same file cancels any pending switch.
    	if ((filename != null) && (filename.length() > 0)) {
    		if ((loadedFileName == null) || (loadedFileName.length() == 0)) {
    			loadCache(filename);
    		} else if (!filename.equals(loadedFileName)) {
    			pendingFileName = filename;
    			saveCacheFile(loadedFileName);
    		} else {
    			pendingFileName = "";
    		}
    	}
    }
    
    @Override
    public final CacheItem getItem(String uri) {
    	if (cache != null) {
    		return cache.getItem(uri);
    	}
    	// Stands in for a missing cache, so callers never get null.
    	return CacheItem.empty();
    }
    
    @Override
    public final String getPath() {
    	if (cache != null) {
    		return cache.getPath();
    	}
    	return "";
    }
    
    @Override
    public final void setListener(CacheListener listener) {
    	// Kept on the service only; the cache object has its own CacheChangeListener set in
    	// onCreate.
    	this.listener = listener;
    }
    
    @Override
    public final void setRetryCount(String uri, int count) {
    	if (cache != null) {
    		cache.setRetryCount(uri, count);
    	}
    }
    
    @Override
    public final void setStatusAt(String uri, int httpStatus, ItemStatus status) {
    	if (cache != null) {
    		cache.setStatusAt(uri, httpStatus, status);
    	}
    }
    
    @Override
	public final void setStatus(String uri, ItemStatus status) {
    	if (cache != null) {
    		cache.setStatus(uri, status);
    	}
	}
    
    @Override
    public final void setFilePath(String uri, String path) {
    	if (cache != null) {
    		cache.setFilePath(uri, path);
    	}
    }
    
    @Override
    public final void setDownloaded(String uri, boolean isDownloaded) {
    	if (cache != null) {
    		cache.setDownloaded(uri, isDownloaded);
    	}
    }
    
    @Override
    public final String generatePath(String uri) {
    	if (cache != null) {
    		return cache.generatePath(uri);
    	}
    	return "";
    }
    
    @Override
    public final String getFilePath(String uri) {
    	if (cache != null) {
    		return cache.getFilePath(uri);
    	}
    	return "";
    }
    
    @Override
    public final String getFileName(String uri) {
    	if (cache != null) {
    		return cache.getFileName(uri);
    	}
    	return "";
    }
    
    @Override
    public final ItemStatus getStatus(String uri) {
    	if (cache != null) {
    		return cache.getStatus(uri);
    	}
    	return ItemStatus.NONE;
    }
    
    @Override
    public final boolean isDownloaded(String uri) {
    	if (cache != null) {
    		return cache.isDownloaded(uri);
    	}
    	return false;
    }
    
    @Override
    public final boolean contains(String uri) {
    	if (cache != null) {
    		return cache.contains(uri);
    	}
    	return false;
    }
    
	/**
	 * Sends the status as its enum name, so a receiver can rebuild it with ItemStatus.valueOf.
	 */
	final void broadcastStatusChange(String from_uri, ItemStatus status) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_STATUS_CHANGE);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILE, from_uri);
		sendBroadcast(intent);
	}
	
	final void broadcastDeleted(String from_uri, String to_path) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_DELETED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FROM_URI, from_uri);
		intent.putExtra(EXTRA_TO_PATH, to_path);
		sendBroadcast(intent);
	}
	
	final void broadcastCancelled(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_CANCELLED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		sendBroadcast(intent);
	}
	
	/**
	 * Puts an empty string in EXTRA_FILE, so receivers that read it get "" rather than null.
	 */
	final void broadcastError() {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILE, "");
		sendBroadcast(intent);
	}
	
	final void broadcastErrorFile(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILE, filename);
		sendBroadcast(intent);
	}
	
	/**
	 * Same action as the other error broadcasts, with the downloader's message added.
	 */
	final void broadcastErrorMessage(String filename, String message) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_ERROR_MESSAGE, message);
		intent.putExtra(EXTRA_FILE, filename);
		sendBroadcast(intent);
	}
	
	final void broadcastLoaded(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		sendBroadcast(intent);
	}
	
	final void broadcastSaved(String filename) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		sendBroadcast(intent);
	}
	
	/**
	 * Mirrors saveCacheFile: a load is skipped while another load of the same name is in flight,
	 * and nothing happens while cache is null. Starting a load of the pending file clears
	 * pendingFileName, so the saver receiver does not queue it again.
	 */
	final void loadCache(String filename) {
    	if ((filename != null) && (filename.length() > 0) && (cache != null)) {
    		if (!filename.equals(loadingFileName)) {
    			Intent intent = new Intent(this, AudioCacheLoader.class);
	    		intent.putExtra(EXTRA_FILENAME, filename);
	    		loading = true;
	    		loadingFileName = filename;
	    		startService(intent);
	    		if (filename.equals(pendingFileName)) {
	    			pendingFileName = "";
	    		}
    		}
    	}
    }
	
	/**
	 * The autoplay flag is the one FileDownloader echoed back, which download put on the original
	 * request.
	 */
	final void broadcastDownloaded(String from_uri, String to_path, boolean autoplay) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_DOWNLOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FROM_URI, from_uri);
		intent.putExtra(EXTRA_TO_PATH, to_path);
		intent.putExtra(EXTRA_AUTOPLAY, autoplay);
		sendBroadcast(intent);
	}
	
	final void broadcastDownloading(String from_uri, String to_path) {
		Intent intent = new Intent();
		intent.setAction(BROADCAST_DOWNLOADING);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FROM_URI, from_uri);
		intent.putExtra(EXTRA_TO_PATH, to_path);
		sendBroadcast(intent);
	}
	
    /**
     * Returns true once the entry is marked downloaded and connectivity is available, even when
     * the path is empty or removal is still running in DeleteTask. An existing file is removed
     * through DeleteTask and DeleteCallback. A file already gone from disk has its entry reset to
     * not downloaded and READY at once. Offline or an unknown URI gives false.
     */
    public final boolean deleteCachedFile(String from_uri) {
    	if ((cache != null) && (from_uri != null) && (from_uri.length() > 0)) {
    		if (ConnectivityChecker.isAvailable()) {
    			if (cache.isDownloaded(from_uri)) {
    				String to_path = cache.getFilePath(from_uri);
    				if ((to_path != null) && (to_path.length() > 0)) {
						if (new File(to_path).exists()) {
							DeleteTask deleter = new DeleteTask(new DeleteCallback(this, from_uri, to_path));
							deleter.execute(to_path);
						} else {
							cache.setDownloaded(from_uri, false);
		    				cache.setStatus(from_uri, ItemStatus.READY);
						}
	    			}
	    			return true;
    			}
    		}
    	}
    	return false;
    }
    
    public final void cancelDownload(String from_uri) {
    	if ((cache != null) && (from_uri != null) && (from_uri.length() > 0)) {
    		ItemStatus status = cache.getStatus(from_uri);
    		// Only an item in DOWNLOADING gets a cancel request; the CANCELLED status is set
    		// later, when FileDownloaderReceiver gets the downloader's reply.
    		if (status == ItemStatus.DOWNLOADING) {
				Intent intent = new Intent(ACTION_FILEDOWNLOADER_ACTION_CANCEL, null, getApplicationContext(), FileDownloader.class); 
				intent.putExtra(EXTRA_FROM_URI, from_uri); 
				startService(intent);
    		}
    	}
    }
    
    /**
     * Without overwrite, an entry marked downloaded whose file still exists gets READY plus an
     * ALREADY_IN_CACHE broadcast, and true. Otherwise, with connectivity, the entry goes to
     * QUEUED, gets a freshly generated path and FileDownloader is started. Returns false for an
     * empty URI or when offline.
     */
    public final boolean download(String from_uri, boolean overwrite, boolean autoplay) {
    	if ((cache != null) && (from_uri != null) && (from_uri.length() > 0)) {
    		if (!overwrite) if (cache != null) {
    			if (cache.isDownloaded(from_uri)) {
    				String to_path = cache.getFilePath(from_uri);
    				// A marked entry whose file is missing falls through and is downloaded again.
    				if (new File(to_path).exists()) {
    					cache.setStatus(from_uri, ItemStatus.READY);
						Intent intent = new Intent();
						intent.setAction(ACTION_IS_ALREADY_IN_CACHE);
						intent.addCategory(Intent.CATEGORY_DEFAULT);
						intent.putExtra(EXTRA_FROM_URI, from_uri);
						intent.putExtra(EXTRA_TO_PATH, to_path);
						intent.putExtra(EXTRA_AUTOPLAY, autoplay);
						sendBroadcast(intent);
    					return true;
    				}
    			}
    		}
    		if (ConnectivityChecker.isAvailable()) {
        		cache.setStatus(from_uri, ItemStatus.QUEUED);
        		
        		// Creates the cache directory before the downloader writes into it; mkdirs returns
        		// false when the directory already exists, which is why its result is not checked.
        		File f = new File(cache.getPath());
        		f.mkdirs();
        		String path = cache.generatePath(from_uri);
        		cache.setFilePath(from_uri, path);
				Intent intent = new Intent(this, FileDownloader.class); 
				intent.putExtra(EXTRA_FROM_URI, from_uri); 
				intent.putExtra(EXTRA_TO_PATH, cache.getFilePath(from_uri)); 
				// The downloader is asked for audio content and is also given text/html as a type
				// to refuse.
				intent.putExtra(EXTRA_ACCEPT_HEADER, "audio/*");
				intent.putExtra(EXTRA_AUTOPLAY, autoplay);
				intent.putExtra(EXTRA_OVERWRITE, overwrite);
				ArrayList<String> unacceptable_types = new ArrayList<String>();
				unacceptable_types.add("text/html");
				intent.putStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES, unacceptable_types);
				startService(intent);
        		return true;
        	}
    	}
    	return false;
    }
    
    /**
     * Package-private so the nested receivers can read it, and AudioCacheLoaderReceiver can
     * replace it with a newly loaded map; it is set to null in onDestroy.
     */
    CacheBackend cache = new AudioCacheMap(); 
    /**
     * loadingFileName and savingFileName name the load or save in flight, or hold "" when there is
     * none; they stay null until onCreate sets them. loadedFileName names the file behind the
     * current cache, and pendingFileName names the file to load after the current save.
     */
    String loadingFileName, savingFileName, loadedFileName = "", pendingFileName = "";
    /**
     * Set and cleared together with loadingFileName and savingFileName.
     */
    boolean loading, saving;

    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private FileDownloaderReceiver downloaderReceiver;
    private final Handler handler = new Handler();
    /**
     * Stored by setListener.
     */
    CacheListener listener;
    
    
    /**
     * Turns FileDownloader results into cache status changes and client broadcasts. Any URI the
     * cache does not contain is ignored.
     */
    static class FileDownloaderReceiver extends BroadcastReceiver {

    	final AudioCacheService service;
    	
    	public FileDownloaderReceiver(AudioCacheService service) {
			super();
			this.service = service;
		}

		@Override
    	public void onReceive(Context context, Intent intent) {
	        final String action = intent.getAction();
            if (ACTION_FILEDOWNLOADER_BROADCAST_DOWNLOADING.equals(action)) {
	        	String from_uri = intent.getStringExtra(EXTRA_FROM_URI);
		        if ((from_uri != null) && (from_uri.length() > 0)) {
					if (service.cache.contains(from_uri)) {
						String to_path = intent.getStringExtra(EXTRA_TO_PATH);
						// The status is updated before the broadcast, so a client that queries
						// getStatus in response sees DOWNLOADING.
						service.cache.setStatus(from_uri, ItemStatus.DOWNLOADING);
						service.broadcastDownloading(from_uri, to_path);
					}
				}
            }
            if (ACTION_FILEDOWNLOADER_BROADCAST_DOWNLOADED.equals(action)) {
	        	String from_uri = intent.getStringExtra(EXTRA_FROM_URI);
		        if ((from_uri != null) && (from_uri.length() > 0)) {
					if (service.cache.contains(from_uri)) {
						String to_path = intent.getStringExtra(EXTRA_TO_PATH);
						// Marks the entry downloaded, so a later download call without overwrite
						// is answered from the cache.
						service.cache.setDownloaded(from_uri, true);
						service.cache.setStatus(from_uri, ItemStatus.DOWNLOADED);
						boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
						service.broadcastDownloaded(from_uri, to_path, autoplay);
					}
				}
			} else if (ACTION_FILEDOWNLOADER_BROADCAST_CANCELLED.equals(action)) {
	        	String from_uri = intent.getStringExtra(EXTRA_FROM_URI);
		        if ((from_uri != null) && (from_uri.length() > 0)) {
					if (service.cache.contains(from_uri)) {
						service.cache.setStatus(from_uri, ItemStatus.CANCELLED);
					}
				}
			} else if (ACTION_FILEDOWNLOADER_BROADCAST_ERROR.equals(action)) {
	        	String from_uri = intent.getStringExtra(EXTRA_FROM_URI);
		        if ((from_uri != null) && (from_uri.length() > 0)) {
					if (service.cache.contains(from_uri)) {
						service.cache.setStatus(from_uri, ItemStatus.ERROR);
						String message = intent.getStringExtra(EXTRA_ERROR_MESSAGE);
						if ((message != null) && (message.length() > 0)) {
							service.broadcastErrorMessage(from_uri, message);
						} else {
							service.broadcastError();
						}
					}
				}
            }
            
    	}

    	
    }
    
    /**
     * Handles AudioCacheSaver results. A result counts only if its filename equals savingFileName.
     * Saved, cancelled and error all clear the save state and then start any pending load, so a
     * switch still goes ahead after a failed save.
     */
    static class AudioCacheSaverReceiver extends BroadcastReceiver {
    	
    	final AudioCacheService service;
    	
    	public AudioCacheSaverReceiver(AudioCacheService service) {
			super();
			this.service = service;
		}

		@Override
    	public void onReceive(Context context, Intent intent) {
	        final String action = intent.getAction();
            if (ACTION_AUDIO_CACHE_SAVED.equals(action)) {
            	String filename = intent.getStringExtra(EXTRA_FILENAME);
	        	if (filename != null) {
	        		if (filename.equals(service.savingFileName)) {
	        			service.broadcastSaved(filename);
					    service.saving = false;
					    service.savingFileName = "";
					    if ((service.pendingFileName != null) && (service.pendingFileName.length() > 0)) {
					    	service.loadCache(service.pendingFileName);
							// Cleared here as well, because loadCache leaves pendingFileName alone
							// when it skips a file that is already loading.
							service.pendingFileName = "";
						}
	        		}
	        	}
			} else if (ACTION_AUDIO_CACHE_CANCELLED.equals(action)) {
            	String filename = intent.getStringExtra(EXTRA_FILENAME);
	        	if (filename != null) {
	        		if (filename.equals(service.savingFileName)) {
	        			service.broadcastCancelled(filename);
					    service.saving = false;
					    service.savingFileName = "";
					    if ((service.pendingFileName != null) && (service.pendingFileName.length() > 0)) {
					    	service.loadCache(service.pendingFileName);
							service.pendingFileName = "";
						}
	        		}
	        	}
			} else if (ACTION_AUDIO_CACHE_ERROR.equals(action)) {
            	String filename = intent.getStringExtra(EXTRA_FILENAME);
	        	if (filename != null) {
	        		if (filename.equals(service.savingFileName)) {
	        			service.broadcastError();
					    service.saving = false;
					    service.savingFileName = "";
					    if ((service.pendingFileName != null) && (service.pendingFileName.length() > 0)) {
					    	service.loadCache(service.pendingFileName);
							service.pendingFileName = "";
						}
	        		}
	        	}
            }
            
    	}
    	
    }
    
    /**
     * Handles AudioCacheLoader results, again only for the name in loadingFileName. Only LOADED
     * changes the cache. Cancel and error keep the previous cache and loadedFileName.
     */
    static class AudioCacheLoaderReceiver extends BroadcastReceiver {

    	final AudioCacheService service;
    	
    	public AudioCacheLoaderReceiver(AudioCacheService service) {
			super();
			this.service = service;
		}

		@Override
    	public void onReceive(Context context, Intent intent) {
	        final String action = intent.getAction();
            if (ACTION_AUDIO_CACHE_LOADED.equals(action)) {
            	String filename = intent.getStringExtra(EXTRA_FILENAME);
	        	if (filename != null) {
	        		if (filename.equals(service.loadingFileName)) {
		        		service.loadedFileName = filename;
						// The loaded map replaces the service's cache object outright, so entries
						// held in the old object are no longer reached through the service.
						service.cache = (AudioCacheMap) intent.getParcelableExtra(EXTRA_AUDIO_CACHE);
						if (filename.equals(service.pendingFileName)) {
		        			service.pendingFileName = "";
		        		}
						// Attaches a listener to the new object, since the one set in onCreate
						// belongs to the replaced object.
						service.cache.setListener(new LoadCallback(this));
						service.broadcastLoaded(filename);
					    service.loading = false;
					    service.loadingFileName = "";
	        		}
	        	}
			} else if (ACTION_AUDIO_CACHE_LOAD_CANCELLED.equals(action)) {
            	String filename = intent.getStringExtra(EXTRA_FILENAME);
	        	if (filename != null) {
	        		if (filename.equals(service.loadingFileName)) {
	        			service.broadcastCancelled(filename);
					    service.loading = false;
					    service.loadingFileName = "";
	        		}
	        	}
			} else if (ACTION_AUDIO_CACHE_LOAD_ERROR.equals(action)) {
            	String filename = intent.getStringExtra(EXTRA_FILENAME);
	        	if (filename != null) {
	        		if (filename.equals(service.loadingFileName)) {
	        			service.broadcastError();
					    service.loading = false;
					    service.loadingFileName = "";
	        		}
	        	}
            }
            
    	}
    	
    }
    

    
}
