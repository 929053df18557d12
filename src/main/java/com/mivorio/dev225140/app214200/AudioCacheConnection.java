/*
 * Keeps an AudioService's link to its cache service: on connect it unwraps the binder and sets the
 * bound flag, on disconnect it clears both.
 */
package com.mivorio.dev225140.app214200;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheConnection implements ServiceConnection
{
	final AudioService service;
	
	AudioCacheConnection(AudioService service)
	{
		super();
		this.service = service;
	}
	
	@Override
	public final void onServiceConnected( ComponentName name, IBinder binder )
	{
		// The binder must be a ServiceBinder, or this cast throws.
		service.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
		service.bound = true;
	}
	
	@Override
	public final void onServiceDisconnected( ComponentName name )
	{
		service.bound = false;
		service.cacheService = null;
	}
};
