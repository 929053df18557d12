package com.mivorio.dev225140.app214200;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * Starts an animation later without keeping the view alive. Does nothing if the view has been
 * collected or is GONE (8).
 */
final class AnimationStarter implements Runnable {
   private final WeakReference viewRef;
   private final Animation animation;

   public AnimationStarter(View view, Animation animation) {
      this.viewRef = new WeakReference(view);
      this.animation = animation;
   }

   @Override
   public final void run() {
      View view = (View)this.viewRef.get();
      Animation animation = this.animation;
      if(view != null && animation != null && view.getVisibility() != 8) {
         view.startAnimation(animation);
      }

   }
}
