package com.mivorio.dev225140.app214200;

import android.view.View;

final class BlinkTask implements Runnable {
   final Audio20727 activity;

   BlinkTask(Audio20727 audio) {
      this.activity = audio;
   }

   @Override
   public final void run() {
      // Each run flips blinkVisible. The old value sets visibility: false hides the view, true
      // shows it.
      if(this.activity.currentTimeView != null) {
         if(!this.activity.blinkVisible) {
            this.activity.currentTimeView.setVisibility(View.INVISIBLE);
         } else {
            this.activity.currentTimeView.setVisibility(View.VISIBLE);
         }

         this.activity.blinkVisible = !this.activity.blinkVisible;
      }

   }
}
