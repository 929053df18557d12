package com.mivorio.dev225140.app214200;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection2 implements ServiceConnection {
	
	final Audio20728 activity;
	
	CacheServiceConnection2(final Audio20728 activity) {
		this.activity = activity;
	}

	/**
	 * Each bind switches the cache service to this screen's cache file before anything else uses
	 * it.
	 */
	public final void onServiceConnected(final ComponentName name, final IBinder service) {
		activity.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
		activity.serviceBound = true;
		activity.cacheService.switchCache("Audio20728_cache.dat");
		Audio20728.currentListIndex();
	}
	
	/**
	 * The bound flag is cleared before the disconnect handler runs.
	 */
	public final void onServiceDisconnected(final ComponentName name) {
		activity.serviceBound = false;
		Audio20728.onCacheDisconnected(activity);
		Audio20728.currentListIndex();
	}
}
