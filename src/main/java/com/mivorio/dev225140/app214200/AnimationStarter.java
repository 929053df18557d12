package com.mivorio.dev225140.app214200;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * Starts an animation later without keeping the view alive. Does nothing if the view has been
 * collected or is GONE.
 */
final class AnimationStarter implements Runnable {
   private final WeakReference<View> viewRef;
   private final Animation animation;

   public AnimationStarter(View view, Animation animation) {
      this.viewRef = new WeakReference<View>(view);
      this.animation = animation;
   }

   @Override
   public final void run() {
      View view = this.viewRef.get();
      if(view != null && this.animation != null && view.getVisibility() != View.GONE) {
         view.startAnimation(this.animation);
      }

   }
}
