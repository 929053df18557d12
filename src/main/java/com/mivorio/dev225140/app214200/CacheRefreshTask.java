/*
 * Runs in the background over the activity's playlist and matches its cache entries to the network
 * and playback state. doInBackground reads activity.playlist, cacheService and audioService, and
 * records whether any entry changed. onPostExecute then calls notifyDataSetChanged on the list
 * adapter, but only when that flag is true and the task was not cancelled. The activity field is
 * never assigned in this class, so callers must set it before execute.
 */
package com.mivorio.dev225140.app214200;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {
	
	Audio20727 activity;

	protected final Object doInBackground(final Object[] params) {
		boolean refresh = false;
		if (activity.playlist != null && activity.cacheService != null) {
			final boolean isWifiAvailable = NetworkUtils.isWifiAvailable(activity);
			final boolean isMobileAllowed = NetworkUtils.isMobileAllowed(activity);
			
			if (activity.audioService != null) {
				// isQueued is true when the activity's playlist shares its source with the
				// service's. Otherwise the items are compared against AudioItem.empty(), so no
				// playlist item counts as the service's current item.
				final boolean isQueued = activity.playlist.hasSameSource(activity.audioService.getPlaylist());
				final AudioItem currentItem = isQueued ? activity.audioService.getCurrentItem() : AudioItem.empty();
			
				// isCancelled is checked on every step, so a cancel stops the loop between items.
				for (int i = 0, l = activity.playlist.size(); i < l && !isCancelled(); i++) {
					final AudioItem item = activity.playlist.getItem(i);
					if (item != null) {
						final String itemId = item.getUri();
						final boolean isQueuedItem = item.isSameAs(currentItem);
												
						if (activity.cacheService.isLoaded(itemId)) {
							final CacheItem citem = activity.cacheService.getItem(itemId);
							if (citem.isCached()) {
								// A cached entry is deactivated when Wi-Fi is unavailable or its
								// cached file cannot be found.
								if (!isWifiAvailable || !Audio20727.isCachedFileAvailable(activity, itemId)) {
									activity.cacheService.setActive(itemId, false);
									refresh = true;
								}
							}
							
							final CacheState state = citem.getState();
							// With mobile data allowed, a QUEUED entry for a downloadable,
							// non-local item starts a download. A PLAYING or STREAMING entry that
							// is not the service's current item is reset to STOPPED.
							if (isMobileAllowed && state == CacheState.QUEUED) {
								if (item.isDownloadable() && !item.getSource().isLocal()) 
									activity.cacheService.download(item.getUri(), false, false);
							} else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
								if (!isQueued || !isQueuedItem) {
									activity.cacheService.setState(itemId, CacheState.STOPPED);
									refresh = true;
								}
							}
						}

						// This runs whether or not the entry is loaded in the cache. The current
						// item takes STREAMING or PLAYING while playing, or PAUSED while paused,
						// and is left alone otherwise.
						if (isQueued && isQueuedItem) {
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									activity.cacheService.setState(itemId, CacheState.STREAMING);
									refresh = true;
								} else {
									activity.cacheService.setState(itemId, CacheState.PLAYING);
									refresh = true;
								}
							} else if (activity.audioService.isPaused()) {
								activity.cacheService.setState(itemId, CacheState.PAUSED);
								refresh = true;
							}
						}
					}
				}
			} else {
				// Without the player service, only the cached-file check runs, and play states are
				// untouched.
				for (int i = 0, l = activity.playlist.size(); i < l && !isCancelled(); i++) {
					final AudioItem item = activity.playlist.getItem(i);
					if (item != null) {
						final String itemId = item.getUri();
						if (activity.cacheService.isLoaded(itemId) && activity.cacheService.getItem(itemId).isCached()) {
							if (!isWifiAvailable || !Audio20727.isCachedFileAvailable(activity, itemId)) {
								activity.cacheService.setActive(itemId, false);
								refresh = true;
							}
						}
					}
				}
			}
		}
		return new Boolean(refresh);
	}
		
	protected final void onCancelled() {}

	@Override
	protected final void onPostExecute(final Object result) {
		// onPostExecute runs on the UI thread. A cancelled task or a false result leaves the list
		// as it is.
		if (!isCancelled() && ((Boolean)result).booleanValue()) {
			final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	
}
