/*
 * Shows SetRingtoneService's message to the user as a toast on the activity, short for
 * RINGTONE_SET and long for ERROR, so failures stay on screen longer; any other action is ignored.
 */
package com.mivorio.dev225140.app214200;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class SetRingtoneReceiver extends BroadcastReceiver {
	final Audio20727 activity;

	public SetRingtoneReceiver(Audio20727 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (!"com.mivorio.dev225140.app214200.SetRingtoneService.RINGTONE_SET".equals(action)) {
			if ("com.mivorio.dev225140.app214200.SetRingtoneService.ERROR".equals(action)) {
				Toast.makeText(activity, intent.getStringExtra(SetRingtoneService.EXTRA_MESSAGE), Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(activity, intent.getStringExtra(SetRingtoneService.EXTRA_MESSAGE), Toast.LENGTH_SHORT).show();
		}
	}
}
