/*
 * Runnable that calls stopPlayback on its AudioService when run.
 */
package com.mivorio.dev225140.app214200;

final class ServiceStopRunnable implements Runnable
{
	final AudioService service;
	
	ServiceStopRunnable(AudioService service)
	{
		super();
		this.service = service;
	}
	
	@Override
	public final void run()
	{
		service.stopPlayback();
	}
}
