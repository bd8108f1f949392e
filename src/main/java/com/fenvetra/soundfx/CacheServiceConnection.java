package com.fenvetra.soundfx;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
	final Audio110582 audio;

	CacheServiceConnection(Audio110582 audio) {
		this.audio = audio;
	}

	@Override
    public final void onServiceConnected (ComponentName name, IBinder service) {
        audio.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
        audio.cacheBound = true;
        // The app switches to its cache file as soon as the cache service connects. On disconnect
        // only cacheBound is cleared, and cacheService stays referenced.
        audio.cacheService.switchCacheFile("Audio110582_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.cacheBound = false;
    }
}
