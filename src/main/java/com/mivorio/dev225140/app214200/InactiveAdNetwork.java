/*
 * Overlay that does nothing. Both of its resource ids are 0 and inflateView yields null.
 * isEnabled, onViewInflated, attachToStub and showAnimated each return false, so it never provides
 * a view or claims to have shown one.
 */
package com.mivorio.dev225140.app214200;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class InactiveAdNetwork extends BaseOverlay {
   @Override
   protected final int getLayoutResId() {
      return 0;
   }

   @Override
   protected final int getStubId() {
      return 0;
   }

   @Override
   protected final boolean onViewInflated(View view) {
      return false;
   }

   @Override
   protected final boolean isEnabled() {
      return false;
   }

   @Override
   public final View inflateView(LayoutInflater inflater) {
      return null;
   }

   @Override
   public final boolean attachToStub(Activity activity) {
      return false;
   }

   /**
    * Returns false without touching the group or starting any animation.
    */
   @Override
   public final boolean showAnimated(Activity activity, ViewGroup group, ScrollDirection direction) {
      return false;
   }
}
