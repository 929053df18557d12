package com.mivorio.dev225140.app214200;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
   final Audio20727 a;

   PlaybackServiceConnection(Audio20727 audio) {
      this.a = audio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.a.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.a.connected = true;
      this.a.refreshSeekBar();
      Audio20727.isSeekBarWarningEnabled();
      // A paused service is shown as paused at once, so the controls match it after binding.
      if(this.a.audioService.getState() == PlaybackState.Paused) {
         Audio20727.startBlinking(this.a);
      }

      if(this.a.playlist != null && this.a.audioService != null) {
         Playlist playlist = this.a.audioService.getPlaylist();
         // A missing or empty service playlist is replaced by the activity's. A non-empty one is
         // adopted only if it matches.
         if(playlist != null && playlist.size() != 0) {
            if(this.a.playlist.matches(playlist)) {
               // Taking the service's instance keeps the adapter and the service on the same list.
               this.a.playlist = playlist;
               this.a.audioService.applyPlaylist();
               this.a.audioService.setResumePending(Audio20727.isCacheRefreshEnabled());
               Audio20727.isCacheRefreshEnabled();
               PlaylistAdapter listAdapter = (PlaylistAdapter)this.a.getListAdapter();
               if(listAdapter != null) {
                  listAdapter.setPlaylist(playlist);
               }
            }
         } else {
            this.a.audioService.setPlaylist(this.a.playlist);
            this.a.audioService.applyPlaylist();
            this.a.audioService.setResumePending(Audio20727.isCacheRefreshEnabled());
         }

         Audio20727.isCacheRefreshEnabled();
      }

      Audio20727.updateModeIndicators(this.a);
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.a.connected = false;
   }
}
