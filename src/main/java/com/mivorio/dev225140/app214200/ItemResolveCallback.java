/*
 * On resolved metadata, copies the current item with the new URL, refreshes the cache and state,
 * and calls onItemResolveFinished in every case, even when nothing was resolved.
 */
package com.mivorio.dev225140.app214200;

final class ItemResolveCallback implements InfoCallback
{
	final AudioService service;
	
	ItemResolveCallback(AudioService service)
	{
		super();
		this.service = service;
	}
	
	@Override
	public final void onMetadataLoaded( ResolvedItem item )
	{
		//check if got a result
		if( item != null && item != ResolvedItem.empty() )
		{
			//put in the resolved url
			AudioItemBuilder builder = new AudioItemBuilder(service.currentItem);
			builder.url = item.getUrl();
			service.currentItem = builder.build();
			service.updateCache(service.currentCacheKey());
			service.refreshState();
		}
		AudioService.onItemResolveFinished(service);
	}
}
