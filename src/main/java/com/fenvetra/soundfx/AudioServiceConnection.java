package com.fenvetra.soundfx;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {
	final Audio110582 audio;

	AudioServiceConnection(Audio110582 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The binder must be a ServiceBinder wrapping an AudioService, or these casts throw
		// ClassCastException.
		audio.audioService = (AudioService)((ServiceBinder)service).getService();
		audio.serviceBound = true;
		
		if ((audio.playlist != null) && (audio.audioService != null)) {
			Playlist svcPlaylist = audio.audioService.getPlaylist();
			// A missing or empty service playlist takes ours. If the service already holds a
			// different list, the service's list wins and replaces ours and the adapter's.
			if ((svcPlaylist == null) || (svcPlaylist.size() == 0)) {
				// there was nothing in the audio service, so give it ours
				audio.audioService.setPlaylist(audio.playlist);
				audio.audioService.initPlayback();
				
				// set track data cache in audio service
				audio.audioService.setTrackCache(Audio110582.getTrackCache());
			}else if (audio.playlist.differsFrom(svcPlaylist)) {
				audio.playlist = svcPlaylist;
				
				// init the audio controller's playback position/time
				audio.audioService.initPlayback();
				
				// set track data cache in audio service
				audio.audioService.setTrackCache(Audio110582.getTrackCache());
				
				final PlaylistAdapter arrayAdapter = (PlaylistAdapter)audio.getListAdapter();
				if (arrayAdapter != null) {
					arrayAdapter.setPlaylist(svcPlaylist);
				}
			}
			
			if (audio.listNeedsRefresh) {
				audio.refreshList();
				audio.updateControls();
			}
		}
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the flag is cleared; audioService keeps its last reference.
		audio.serviceBound = false;
	}
}
