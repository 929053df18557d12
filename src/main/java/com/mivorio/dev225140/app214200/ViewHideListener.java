package com.mivorio.dev225140.app214200;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * Hides (GONE) the view once its slide-out animation ends, without keeping the view alive.
 */
final class ViewHideListener implements Animation.AnimationListener {
	private final WeakReference<View> viewRef;

	ViewHideListener(View view) {
		this.viewRef = new WeakReference<View>(view);
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		View view = viewRef.get();
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}
}
