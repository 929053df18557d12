/*
 * On connect, stores the AudioCacheService on the activity, marks it bound and switches it to the
 * Audio20728_cache.dat cache. On disconnect, clears the bound flag and calls
 * Audio20727.clearExpandTask. Both paths end with a call to Audio20727.isCacheRefreshEnabled.
 */
package com.mivorio.dev225140.app214200;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
	
	final Audio20727 activity;
	
	CacheServiceConnection2(final Audio20727 activity) {
		this.activity = activity;
	}

	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		activity.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
		activity.serviceBound = true;
		activity.cacheService.switchCache("Audio20728_cache.dat");
		Audio20727.isCacheRefreshEnabled();
	}
	
	public final void onServiceDisconnected(final ComponentName name) {
		activity.serviceBound = false;
		Audio20727.clearExpandTask(activity);
		Audio20727.isCacheRefreshEnabled();
	}
}
