package com.mivorio.dev225140.app214200;

final class ProgressUpdater implements Runnable {
   final Audio20727 a;

   ProgressUpdater(Audio20727 audio) {
      this.a = audio;
   }

   @Override
   public final void run() {
      if(this.a.audioService != null) {
         if(this.a.seekBar != null) {
            int position = this.a.audioService.getPosition();
            // A position of -1 still goes to the bar, but the time text shows 0:00.
            if(position != -1) {
               this.a.seekBar.setProgress(position);
               Audio20727.showCurrentTime(this.a, Audio20727.formatTime(position));
            } else {
               this.a.seekBar.setProgress(position);
               Audio20727.showCurrentTime(this.a, "0:00");
            }

            if(this.a.audioService.isPlaying()) {
               // Reschedules itself every second only while playing, so the loop stops when
               // playback stops.
               this.a.seekBar.postDelayed(this.a.progressTicker, 1000L);
            }
         } else {
            Audio20727.isSeekBarWarningEnabled();
         }
      }

   }
}
