/*
 * Contract for a store keyed by string: each entry carries a path, title, URL, position and
 * CacheState, and state changes are reported to a listener set through setListener.
 */
package com.mivorio.dev225140.app214200;

public interface CacheHost {
	CacheItem getItem(String key);

	String getName();

	String getPath(String key);

	CacheState getState(String key);

	String getTitle(String key);

	String getUrl(String key);

	boolean isCached(String key);

	boolean isLoaded(String key);

	void setActive(String key, boolean cached);

	void setListener(CacheStateListener listener);

	void setPath(String key, String path);

	void setPosition(String key, int position);

	void setState(String key, CacheState state);

	void setStateAtPosition(String key, int position, CacheState state);
}
