package com.mivorio.dev225140.app214200;

import android.app.Service;
import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Local binder handed out by the app's services (AudioService, AudioCacheService): a client in
 * the same process gets the service itself through getService(). The service is held weakly so
 * a binder kept by the system does not keep a destroyed service alive.
 */
public final class ServiceBinder extends Binder
{
	private final WeakReference<Service> service;
	
	public ServiceBinder( Service service )
	{
		super();
		this.service = new WeakReference<Service>( service );
	}
	
	/**
	 * The bound service, or null once it has been collected.
	 */
	public final Service getService()
	{
		return service.get();
	}
}
