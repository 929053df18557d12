/*
 * Acts on fetched stream info: missing info or an offline stream shows an error; an online stream
 * is retried unless service.reported is set, in which case an error is shown instead.
 */
package com.mivorio.dev225140.app214200;

final class StreamErrorCallback implements StreamInfoListener
{
	final AudioService service;
	
	StreamErrorCallback(AudioService service)
	{
		super();
		this.service = service;
	}
	
	@Override
	public final void onStreamInfoLoaded( StreamInfo item )
	{
		//determine the stream availability
		if( item == null || item == StreamInfo.empty() )
		{
			AudioService.showError(service, service.getString( R.string.error_accessing_audio_file ));
		}
		else if( !item.isOnline() )
		{
			AudioService.showError(service, service.getString( R.string.shoutcast_stream_offline ));
		}
		else
		{
			//retry the stream unless an error was already reported
			if( !service.reported )
			{
				service.handler.postDelayed(service.retryRunnable, 100);
				service.playback.release();
				AudioService.retryStream(service);
			}
			else AudioService.showError(service, service.getString( R.string.error_accessing_audio_file ));
		}
	}
}
