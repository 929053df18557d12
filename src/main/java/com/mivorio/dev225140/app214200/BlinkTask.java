package com.mivorio.dev225140.app214200;

final class BlinkTask implements Runnable {
   final Audio20727 a;

   BlinkTask(Audio20727 audio) {
      this.a = audio;
   }

   @Override
   public final void run() {
      // Each run flips pendingFlag. The old value sets visibility: false hides the view (4), true
      // shows it (0).
      if(this.a.currentTimeView != null) {
         if(!this.a.pendingFlag) {
            this.a.currentTimeView.setVisibility(4);
         } else {
            this.a.currentTimeView.setVisibility(0);
         }

         Audio20727 audio = this.a;
         boolean flag;
         if(!this.a.pendingFlag) {
            flag = true;
         } else {
            flag = false;
         }

         audio.pendingFlag = flag;
      }

   }
}
