package com.mivorio.dev225140.app214200;

import android.app.Activity;

/**
 * Whether an activity can still take UI work such as a delayed animation.
 */
final class ActivityUtils {

	private ActivityUtils() {
	}

	static boolean isUsable(Activity activity) {
		return activity != null && !activity.isFinishing();
	}
}
