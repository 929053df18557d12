/*
 * Reconciles the cache entry of every item in the owner's playlist with network and player state
 * off the UI thread. doInBackground reads owner fields directly, so owner must be set before
 * execute. Its Boolean result reaches onPostExecute, which notifies the list adapter only when the
 * result is true and the task was not cancelled.
 */
package com.mivorio.dev225140.app214200;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

final class CacheRefreshTask2 extends AsyncTask<Object,Object,Object>
{
	Audio20727 owner;
	
	protected final void onCancelled()
	{
	}
	
	protected final Object doInBackground(Object[] params)
	{
		// With no playlist or no bound cache service nothing is checked and false is returned.
		if (this.owner.playlist != null && this.owner.cacheService != null)
		{
			boolean update = false;
			// Both network flags are read once per run, so a change during the loop is seen only
			// on the next run.
			boolean netOnline = NetworkUtils.isWifiAvailable(this.owner);
			boolean autoDownload = NetworkUtils.isMobileAllowed(this.owner);
			if (this.owner.audioService != null)
			{
				// When the player holds a playlist from another source, activeItem is the empty
				// item and no row counts as playing.
				boolean active = this.owner.playlist.hasSameSource(this.owner.audioService.getPlaylist());
				AudioItem activeItem = active ? this.owner.audioService.getCurrentItem() : AudioItem.empty();

				int count = this.owner.playlist.size();
				// Cancellation ends the loop early, and the update flag built so far is still
				// returned.
				for (int i=0;i<count && !isCancelled();i++)
				{
					AudioItem item = this.owner.playlist.getItem(i);
					if (item != null)
					{
						String key = item.getUri();
						boolean isPlayingItem = item.isSameAs(activeItem);
						if (this.owner.cacheService.isLoaded(key)) {
							CacheItem cacheItem = this.owner.cacheService.getItem(key);
							if (cacheItem.isCached()) {
								// A cached entry is deactivated unless the network is online and
								// Audio20727.isCachedFileAvailable accepts its key.
								if (!(netOnline && Audio20727.isCachedFileAvailable(this.owner, key))) {
									this.owner.cacheService.setActive(key, false);
									update = true;
								}
							}
							CacheState state = cacheItem.getState();
							// A queued, downloadable item whose source is not local starts a
							// download; this branch leaves update unchanged.
							if (autoDownload && state == CacheState.QUEUED)
							{
								if (item.isDownloadable() && !item.getSource().isLocal()) {
									this.owner.cacheService.download(item.getUri(), false, false);
								}
							}
							else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!active || !isPlayingItem)) {
								// Any row still marked PLAYING or STREAMING that is not the
								// player's current item is reset to STOPPED.
								this.owner.cacheService.setState(key, CacheState.STOPPED);
								update = true;
							}
						}
						// The current item gets STREAMING, PLAYING or PAUSED even when its key is
						// not loaded; if the player is none of these, its state is kept.
						if (active && isPlayingItem) {
							if (this.owner.audioService.isPlaying()) {
								if (this.owner.audioService.isStreaming()) {
									this.owner.cacheService.setState(key, CacheState.STREAMING);
									update = true;
								} else {
									this.owner.cacheService.setState(key, CacheState.PLAYING);
									update = true;
								}
							} else if (this.owner.audioService.isPaused()) {
								this.owner.cacheService.setState(key, CacheState.PAUSED);
								update = true;
							}
						}
					}
				}
			}
			else
			{
				int count = this.owner.playlist.size();
				for (int i=0;i<count && !isCancelled();i++)
				{
					AudioItem item = this.owner.playlist.getItem(i);
					if (item != null)
					{
						String key = item.getUri();
						if (this.owner.cacheService.isLoaded(key)) {
							CacheItem cacheItem = this.owner.cacheService.getItem(key);
							if (cacheItem.isCached()) {
								if (!(netOnline && Audio20727.isCachedFileAvailable(this.owner, key)))
								{
									this.owner.cacheService.setActive(key, false);
									update = true;
								}
							}
						}
					}
				}
			}
			return new Boolean(update);
		}
		return new Boolean(false);
	}
	
	protected final void onPostExecute(Object result)
	{
		Boolean update = (Boolean)result;
		if (!isCancelled() && update.booleanValue())
		{
			ListAdapter listAdapter = this.owner.getListAdapter();
			if (listAdapter != null)
			{
				((BaseAdapter)listAdapter).notifyDataSetChanged();
			}
		}
	}
}
