package com.mivorio.dev225140.app214200;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
	
	final Audio20728 activity;
	
	PlayerServiceConnection(final Audio20728 activity) {
		this.activity = activity;
	}

	/**
	 * On bind, a non-empty service playlist that differs replaces this activity's playlist. An
	 * empty one is overwritten with this activity's playlist.
	 */
	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		activity.audioService = (AudioService)((ServiceBinder)service).getService();
		activity.connected = true;
		activity.refreshSeekBar();
		Audio20728.refreshStatus();

		if (activity.audioService.getState() == PlaybackState.Paused) {
			Audio20728.handlePaused(activity);
		}

		if (activity.playlist != null && activity.audioService != null) {
			final Playlist svp = activity.audioService.getPlaylist();
			if (svp != null && svp.size() != 0) {
				if (activity.playlist.isDifferent(svp)) {
					activity.playlist = svp;
					activity.audioService.reloadPlaylist();
					activity.audioService.setTrackIndex(Audio20728.currentListIndex());
					Audio20728.currentListIndex();
					final PlaylistAdapter pAdapter = (PlaylistAdapter)activity.getListAdapter();
					if (pAdapter != null) {
						pAdapter.setPlaylist(svp);
					}
				}
			} else {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.reloadPlaylist();
				activity.audioService.setTrackIndex(Audio20728.currentListIndex());
			}
			Audio20728.currentListIndex();
		}
		Audio20728.onConnectionReady(activity);
	}
	
	/**
	 * Only the flag is cleared; audioService keeps its last reference.
	 */
	public final void onServiceDisconnected(final ComponentName name) {
		activity.connected = false;
	}
}
