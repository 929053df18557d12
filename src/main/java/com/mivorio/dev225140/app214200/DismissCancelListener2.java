/*
 * Cancelling a dialog that uses this listener only sets activity.showingTrackInfo to false;
 * nothing else is changed.
 */
package com.mivorio.dev225140.app214200;

import android.content.DialogInterface;

final class DismissCancelListener2 implements DialogInterface.OnCancelListener {
	
	final Audio20727 activity;
	
	DismissCancelListener2(final Audio20727 activity) {
		this.activity = activity;
	}

	public final void onCancel(final DialogInterface dialog) {
		activity.showingTrackInfo = false;					
	}

}
