/*
 * Handles a stream resolve result: a non-empty URL replaces the current item's URL when different,
 * then playAfter runs with the current item's URI and a timeout picked by Wi-Fi availability;
 * otherwise the fallback stream is replayed if one is set, and nothing happens if not.
 */
package com.mivorio.dev225140.app214200;

final class StreamResolvedCallback implements StreamInfoListener
{
	final AudioService service;
	
	StreamResolvedCallback(AudioService service)
	{
		super();
		this.service = service;
	}
	
	@Override
	public final void onStreamInfoLoaded( StreamInfo item )
	{
		// Cancels the pending resolve first, on every path.
		service.cancelResolve();
		//check if got a result
		if( item != null && item != StreamInfo.empty() )
		{
			String resolvedUrl = item.getUrl();
			if( resolvedUrl != null && !"".equals(resolvedUrl) )
			{
				if( service.currentItem == null || !resolvedUrl.equals(service.currentItem.getUri()) )
				{
					//put in the resolved url
					AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
					builder.url = resolvedUrl;
					service.currentItem = builder.build();
					service.updateCache(service.currentCacheKey());
					service.refreshState();
				}
				long readTimeout = NetworkUtils.isWifiAvailable(service) ? AudioService.WIFI_PLAY_TIMEOUT_MS : AudioService.MOBILE_PLAY_TIMEOUT_MS;
				service.playAfter(service.currentItem.getUri(), readTimeout);
				return;
			}
		}
		if( service.fallbackStream != null )
		{
			//no resolved url, replay the fallback stream
			service.replay(service.fallbackStream.getUrl());
		}
	}
}
