package com.mivorio.dev225140.app214200;

import android.graphics.Color;
import android.widget.ListView;

/**
 * Lets the theme's window background show through the playlist: a transparent cache colour hint
 * keeps the list from painting a solid colour behind its rows while it scrolls.
 */
final class ThemeHelper {

	private ThemeHelper() {
	}

	static void apply(Audio20727 activity) {
		ListView listView = activity.getListView();
		if (listView != null) {
			listView.setCacheColorHint(Color.TRANSPARENT);
		}
	}
}
