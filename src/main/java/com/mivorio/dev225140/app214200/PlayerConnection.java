/*
 * Handles binding to AudioService for Audio20727. On connect it stores the service, refreshes the
 * seek bar, starts blinking when playback is paused, and reconciles playlists: a missing or empty
 * player playlist receives the screen's, while a matching one replaces the screen's copy and is
 * pushed into the list adapter. Mode indicators are updated last; on disconnect only the connected
 * flag is cleared.
 */
package com.mivorio.dev225140.app214200;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerConnection implements ServiceConnection {
    final Audio20727 audio;

    PlayerConnection(Audio20727 audio) {
        this.audio = audio;
    }

    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.audio.connected = true;
        this.audio.refreshSeekBar();
        Audio20727.isSeekBarWarningEnabled();
        if (this.audio.audioService.getState() == PlaybackState.Paused) {
            Audio20727.startBlinking(this.audio);
        }
        if (!(this.audio.playlist == null || this.audio.audioService == null)) {
            Playlist playlist = this.audio.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.applyPlaylist();
                this.audio.audioService.setResumePending(Audio20727.isCacheRefreshEnabled());
            } else {
                // When the playlists do not match, the player's playlist is left as it is and the
                // screen keeps its own.
                if (this.audio.playlist.matches(playlist)) {
                    this.audio.playlist = playlist;
                    this.audio.audioService.applyPlaylist();
                    this.audio.audioService.setResumePending(Audio20727.isCacheRefreshEnabled());
                    Audio20727.isCacheRefreshEnabled();
                    // The adapter must be a PlaylistAdapter for this cast; a null adapter is
                    // skipped.
                    PlaylistAdapter playAdapt = (PlaylistAdapter) this.audio.getListAdapter();
                    if (playAdapt != null) {
                        playAdapt.setPlaylist(playlist);
                    }
                }
            }
            Audio20727.isCacheRefreshEnabled();
        }
        Audio20727.updateModeIndicators(this.audio);
    }

    public final void onServiceDisconnected(ComponentName className) {
        this.audio.connected = false;
    }
}
