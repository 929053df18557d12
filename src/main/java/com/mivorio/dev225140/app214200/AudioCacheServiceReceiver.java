/*
 * On any received broadcast, whatever its action or extras, calls
 * Audio20727.isCacheRefreshEnabled() and does nothing with the result.
 */
package com.mivorio.dev225140.app214200;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio20727 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio20727.isCacheRefreshEnabled();
	}
}
