/*
 * Connects the activity to the playback service. On connect it stores the service, marks the
 * activity connected and refreshes the seek bar. It starts the time blink if playback is paused,
 * reconciles the activity's playlist with the service's and updates the mode indicators. On
 * disconnect it only clears the connected flag, leaving audioService set.
 */
package com.mivorio.dev225140.app214200;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
   final Audio20727 activity;

   PlaybackServiceConnection(Audio20727 audio) {
      this.activity = audio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.activity.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.activity.connected = true;
      this.activity.refreshSeekBar();
      Audio20727.isSeekBarWarningEnabled();
      // A paused service sets the current-time view blinking.
      if(this.activity.audioService.getState() == PlaybackState.Paused) {
         Audio20727.startBlinking(this.activity);
      }

      if(this.activity.playlist != null && this.activity.audioService != null) {
         Playlist playlist = this.activity.audioService.getPlaylist();
         // If the service already holds a non-empty playlist, the activity adopts it only when
         // matches() accepts it, then hands it to the list adapter. Otherwise the service takes
         // the activity's playlist.
         if(playlist != null && playlist.size() != 0) {
            if(this.activity.playlist.matches(playlist)) {
               this.activity.playlist = playlist;
               // applyPlaylist runs before setResumePending in both branches.
               this.activity.audioService.applyPlaylist();
               this.activity.audioService.setResumePending(Audio20727.isCacheRefreshEnabled());
               Audio20727.isCacheRefreshEnabled();
               PlaylistAdapter listAdapter = (PlaylistAdapter)this.activity.getListAdapter();
               if(listAdapter != null) {
                  listAdapter.setPlaylist(playlist);
               }
            }
         } else {
            this.activity.audioService.setPlaylist(this.activity.playlist);
            this.activity.audioService.applyPlaylist();
            this.activity.audioService.setResumePending(Audio20727.isCacheRefreshEnabled());
         }

         Audio20727.isCacheRefreshEnabled();
      }

      Audio20727.updateModeIndicators(this.activity);
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.activity.connected = false;
   }
}
