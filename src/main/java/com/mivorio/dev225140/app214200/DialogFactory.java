package com.mivorio.dev225140.app214200;

import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Builds the licence dialog (dialog id 0 of Audio20727). Nothing shows it in this build: there is
 * no licence check. It only tells the user and closes with OK.
 */
final class DialogFactory {

	private DialogFactory() {
	}

	static Dialog createLicenseDialog(Audio20727 activity) {
		return new AlertDialog.Builder(activity)
				.setTitle(R.string.license_dialog_title)
				.setMessage(R.string.license_dialog_message)
				.setPositiveButton(R.string.ok, null)
				.create();
	}
}
