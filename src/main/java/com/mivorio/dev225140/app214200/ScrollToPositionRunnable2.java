/*
 * Scrolls the captured ScrollView to activity.trackInfoScrollY, with x kept at 0. The offset is
 * read at run time, not when the runnable is constructed.
 */
package com.mivorio.dev225140.app214200;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable {
	
	final Audio20727 activity;
	final ScrollView scrollView;
	
	ScrollToPositionRunnable2(final Audio20727 activity, final ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}

	public final void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}

}
