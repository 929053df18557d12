/*
 * Cancelling the loading dialog stops the pending track load task with interruption, calls
 * clearTrackLoadTask and clearTrackInfoItem, and removes GETTING_TRACK_INFO_DIALOG. When no task
 * is pending, nothing happens.
 */
package com.mivorio.dev225140.app214200;

import android.content.DialogInterface;

final class CancelLoadListener implements DialogInterface.OnCancelListener {
	
	final Audio20727 activity;
	
	CancelLoadListener(final Audio20727 activity) {
		this.activity = activity;
	}

	public final void onCancel(final DialogInterface dialog) {
		if (activity.trackLoadTask != null) {
			activity.trackLoadTask.cancel(true);
			Audio20727.clearTrackLoadTask(activity);
			Audio20727.clearTrackInfoItem(activity);
			activity.removeDialog(Audio20727.GETTING_TRACK_INFO_DIALOG);
		}
	}

}
