package com.mivorio.dev225140.app214200;

/**
 * Plays the primary url if there is one; otherwise stores the alternate url and schedules a retry.
 */
final class UrlResolveCallback implements UrlResolveListener
{
	final AudioService service;
	
	UrlResolveCallback(AudioService service)
	{
		super();
		this.service = service;
	}
	
	@Override
	public final void onUrlsResolved( String primaryUrl, String alternateUrl )
	{
		boolean wifi = NetworkUtils.isWifiAvailable(service);
		// The wait before replay is raised to at least 10000 ms below.
		long timeout = wifi ? AudioService.WIFI_TIMEOUT_MS : AudioService.MOBILE_TIMEOUT_MS;
		//wait at least ten seconds
		if( timeout < 10000L )
		{
			timeout = 10000L;
		}
		//check results
		if( primaryUrl != null && !"".equals(primaryUrl) && !"unspecified".equalsIgnoreCase(primaryUrl) )
		{
			if( service.currentItem == null || !primaryUrl.equals(service.currentItem.getUri()) )
			{
				//put in the resolved url
				AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
				builder.url = primaryUrl;
				service.currentItem = builder.build();
				service.updateCache(service.currentCacheKey());
				service.refreshState();
			}
			// A primary url starts playback at once and leaves retryAttempts unchanged.
			AudioService.startPlayback(service);
		}
		else
		{
			// "unspecified" in any letter case counts as no url, like null or empty.
			if( alternateUrl != null && !"".equals(alternateUrl) && !"unspecified".equalsIgnoreCase(alternateUrl) )
			{
				if( service.currentItem == null || !alternateUrl.equals(service.currentItem.getUri()) )
				{
					//put in the resolved url
					AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
					builder.url = alternateUrl;
					service.currentItem = builder.build();
					service.updateCache(service.currentCacheKey());
					service.refreshState();
				}
			}
			// Counts every missing primary url, even when an alternate url was stored.
			++service.retryAttempts;
			//retry delay, capped at one minute
			timeout = wifi ? AudioService.WIFI_RETRY_MS : AudioService.MOBILE_RETRY_MS;
			// Replaces the ten-second floor above; for example, a 90000 ms retry setting becomes
			// 60000.
			if( timeout > 60000L ) timeout = 60000L;
		}
		service.clearPending();
		int maxAttempts = wifi ? AudioService.WIFI_MAX_ATTEMPTS : AudioService.MOBILE_MAX_ATTEMPTS;
		// Once retryAttempts reaches the network's maximum, or there is no item to replay, no
		// replay is scheduled, but onResolveFinished still runs.
		if( service.retryAttempts < maxAttempts && service.currentItem != null )
		{
			service.replayAfter( service.currentItem.getUri(), timeout );
		}
		AudioService.onResolveFinished(service);
	}
}
