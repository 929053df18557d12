/*
 * Removes the loading dialog and shows a long toast reporting that track info was unavailable.
 * Neither clearTrackLoadTask nor clearTrackInfoItem is called here.
 */
package com.mivorio.dev225140.app214200;

import android.widget.Toast;

final class TrackInfoErrorRunnable2 implements Runnable {
	
	final Audio20727 activity;
	
	TrackInfoErrorRunnable2(final Audio20727 activity) {
		this.activity = activity;
	}

	public final void run() {
		activity.removeDialog(Audio20727.GETTING_TRACK_INFO_DIALOG);
		Toast.makeText(activity, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
	}
}
