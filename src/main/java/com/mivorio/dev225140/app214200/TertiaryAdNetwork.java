package com.mivorio.dev225140.app214200;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in: the ad network this overlay was written for is not part of this build (ad services are
 * not rebuilt). Like DisabledAdNetwork it never shows anything: no layout, no view, no attach or
 * show. FallbackAdManager's lifecycle calls reach BaseOverlay's hooks, which do nothing here.
 */
public final class TertiaryAdNetwork extends BaseOverlay {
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

   @Override
   public final boolean showAnimated(Activity activity, ViewGroup group, ScrollDirection direction) {
      return false;
   }
}
