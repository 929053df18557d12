/*
 * Relays the playlist manager's broadcasts to the Audio20727 activity it was built with. A loaded
 * or expanded playlist replaces the activity's playlist, gets the stored repeat and shuffle modes,
 * and refreshes the list and mode indicators. The audio service takes the new playlist only when
 * it had none or was playing one from the same source. Only the loaded path also saves the
 * playlist, refreshes the seek bar and starts blinking when playback is paused.
 * PLAYLIST_NOT_LOADED asks the activity to expand the playlist, and an expansion ends its refresh
 * progress whether it succeeds or fails.
 */
package com.mivorio.dev225140.app214200;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio20727 activity;

	public PlaylistManagerReceiver(Audio20727 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev225140.app214200.Audio20727.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This is computed before activity.playlist is replaced, so hasSameSource compares the
			// service's playlist with the old one; computed afterwards, it would test the new
			// playlist against itself.
			boolean syncServicePlaylist = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService
							.getPlaylist().hasSameSource(activity.playlist));
			// The modes come from the activity's stored settings and override the ones carried in
			// the parcel, so a reload never changes the user's repeat or shuffle choice.
			RepeatMode repeatMode = activity.loadRepeatMode();
			PlayOrder shuffleMode = activity.loadShuffleMode();
			Playlist loadedPlaylist = intent
					.getParcelableExtra("com.mivorio.dev225140.app214200.PlaylistManager.extra.PLAYLIST");
			// A missing extra leaves the activity's current playlist and the service untouched.
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist
						.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
				Audio20727.mergePlaylist(activity, activity.playlist);
				Audio20727.refreshListAdapterFor(activity, activity.getListView());
				Audio20727.updateModeIndicators(activity);
				activity.savePlaylist();
				if (syncServicePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.applyPlaylist();
				}
				Audio20727.isSeekBarRefreshEnabled();
				activity.refreshSeekBar();
				Audio20727.isSeekBarWarningEnabled();
				// A paused service makes the activity blink, so the user sees playback is held
				// rather than stopped.
				if (activity.audioService != null
						&& activity.audioService.getState() == PlaybackState.Paused) {
					Audio20727.startBlinking(activity);
				}
				Audio20727.isCacheRefreshEnabled();
			}
		} else if ("com.mivorio.dev225140.app214200.Audio20727.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			activity.expandPlaylist();
		} else if ("com.mivorio.dev225140.app214200.Audio20727.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			boolean syncServicePlaylist = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService
							.getPlaylist().hasSameSource(activity.playlist));
			RepeatMode repeatMode = activity.loadRepeatMode();
			PlayOrder shuffleMode = activity.loadShuffleMode();
			Playlist expandedPlaylist = intent
					.getParcelableExtra("com.mivorio.dev225140.app214200.PlaylistManager.extra.PLAYLIST");
			if (expandedPlaylist != null) {
				activity.playlist = expandedPlaylist;
				activity.playlist
						.setRepeatMode(repeatMode);
				activity.playlist
						.setPlayOrder(shuffleMode);
				Audio20727.mergePlaylist(activity, activity.playlist);
				Audio20727.refreshListAdapterFor(activity, activity.getListView());
				Audio20727.updateModeIndicators(activity);
				if (syncServicePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.applyPlaylist();
				}
				Audio20727.isCacheRefreshEnabled();
			}
			// This runs outside the null check, so the refresh progress ends even when the
			// broadcast carries no playlist.
			activity.hideRefreshProgress();
		} else if (!"com.mivorio.dev225140.app214200.Audio20727.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.mivorio.dev225140.app214200.Audio20727.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusString = intent
					.getStringExtra("com.mivorio.dev225140.app214200.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// The status extra holds a PlaylistStatus name, and valueOf throws if the text
				// names none.
				PlaylistStatus status = PlaylistStatus
						.valueOf(statusString);
				// Only a failed expansion needs a reaction here: it ends the refresh progress that
				// the EXPANDED branch would otherwise have ended.
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
					break;
				default:
					break;
				}
			}
		}
	}
}
