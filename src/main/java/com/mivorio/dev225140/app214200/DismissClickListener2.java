/*
 * Any button click in a dialog using this listener sets activity.showingTrackInfo to false,
 * whichever button was pressed.
 */
package com.mivorio.dev225140.app214200;

import android.content.DialogInterface;

final class DismissClickListener2 implements DialogInterface.OnClickListener {
	
	final Audio20727 activity;
	
	DismissClickListener2(final Audio20727 activity) {
		this.activity = activity;
	}
	
	public final void onClick(final DialogInterface dialog, final int which) {
		activity.showingTrackInfo = false;					
	}
}
