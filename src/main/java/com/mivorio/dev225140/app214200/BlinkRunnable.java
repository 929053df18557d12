/*
 * Each run flips activity.blinkVisible and shows or hides currentTimeView by the value from before
 * the flip, so repeated runs make the label blink. With no view, the flag stays unchanged.
 */
package com.mivorio.dev225140.app214200;

import android.view.View;

final class BlinkRunnable implements Runnable {
	
	final Audio20727 activity;
	
	BlinkRunnable(final Audio20727 activity) {
		this.activity = activity;
	}

	public final void run() {
		if (activity.currentTimeView != null) {
			if (activity.blinkVisible) {
				activity.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}
			activity.blinkVisible = !activity.blinkVisible;
		}		
	}
}
