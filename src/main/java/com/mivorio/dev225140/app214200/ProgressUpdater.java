/*
 * Updates the seek bar and current-time text from the service position once. While the service
 * reports playing, it schedules activity.progressTicker one second later, so updates repeat each
 * second until playback stops.
 */
package com.mivorio.dev225140.app214200;

final class ProgressUpdater implements Runnable {
   final Audio20727 activity;

   ProgressUpdater(Audio20727 audio) {
      this.activity = audio;
   }

   @Override
   public final void run() {
      if(this.activity.audioService != null) {
         if(this.activity.seekBar != null) {
            int position = this.activity.audioService.getPosition();
            // A position of -1 still sets the bar to -1 but shows 0:00 instead of a formatted
            // time.
            if(position != -1) {
               this.activity.seekBar.setProgress(position);
               Audio20727.showCurrentTime(this.activity, Audio20727.formatTime(position));
            } else {
               this.activity.seekBar.setProgress(position);
               Audio20727.showCurrentTime(this.activity, "0:00");
            }

            if(this.activity.audioService.isPlaying()) {
               // Nothing is rescheduled when playback is not running, which ends the updates.
               this.activity.seekBar.postDelayed(this.activity.progressTicker, 1000L);
            }
         } else {
            Audio20727.isSeekBarWarningEnabled();
         }
      }

   }
}
