/*
 * Packages a call to AudioService.play with a fixed URL as a Runnable, so it can run later.
 */
package com.mivorio.dev225140.app214200;

final class PlayUrlRunnable implements Runnable
{
	final String url;
	final AudioService service;
	
	PlayUrlRunnable(AudioService service, String url)
	{
		super();
		this.service = service;
		this.url = url;
	}
	
	@Override
	public final void run()
	{
		service.play(url);
	}
}
