package com.mivorio.dev225140.app214200;

import android.app.Activity;
import android.content.res.Configuration;

/**
 * Whether the screen has room for a banner strip (BaseOverlay.attachToStub gives it 50 dp): every
 * screen size but the platform's SMALL one does.
 */
final class LayoutUtils {

	private LayoutUtils() {
	}

	static boolean hasRoom(Activity activity) {
		int size = activity.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		return size != Configuration.SCREENLAYOUT_SIZE_SMALL;
	}
}
