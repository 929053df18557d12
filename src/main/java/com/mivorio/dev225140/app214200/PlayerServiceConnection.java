/*
 * On binding to AudioService, stores the service on the activity, marks it connected, refreshes
 * the seek bar and starts blinking if playback is paused. It then reconciles the two playlists. If
 * the service holds a non-empty playlist that matches the activity's, the activity adopts the
 * service's instance and hands it to the list adapter. If the service has none, it receives the
 * activity's playlist. Mode indicators are updated last. Disconnecting only clears the connected
 * flag.
 */
package com.mivorio.dev225140.app214200;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
	
	final Audio20727 activity;
	
	PlayerServiceConnection(final Audio20727 activity) {
		this.activity = activity;
	}

	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		activity.audioService = (AudioService)((ServiceBinder)service).getService();
		activity.connected = true;
		activity.refreshSeekBar();
		Audio20727.isSeekBarWarningEnabled();

		if (activity.audioService.getState() == PlaybackState.Paused) {
			Audio20727.startBlinking(activity);
		}

		// Skipped when the activity has no playlist. A non-matching service playlist is left
		// untouched.
		if (activity.playlist != null && activity.audioService != null) {
			final Playlist svp = activity.audioService.getPlaylist();
			if (svp != null && svp.size() != 0) {
				if (activity.playlist.matches(svp)) {
					activity.playlist = svp;
					activity.audioService.applyPlaylist();
					activity.audioService.setResumePending(Audio20727.isCacheRefreshEnabled());
					Audio20727.isCacheRefreshEnabled();
					final PlaylistAdapter pAdapter = (PlaylistAdapter)activity.getListAdapter();
					if (pAdapter != null) {
						pAdapter.setPlaylist(svp);
					}
				}
			} else {
				activity.audioService.setPlaylist(activity.playlist);
				activity.audioService.applyPlaylist();
				activity.audioService.setResumePending(Audio20727.isCacheRefreshEnabled());
			}
			Audio20727.isCacheRefreshEnabled();
		}
		Audio20727.updateModeIndicators(activity);
	}
	
	public final void onServiceDisconnected(final ComponentName name) {
		activity.connected = false;
	}
}
