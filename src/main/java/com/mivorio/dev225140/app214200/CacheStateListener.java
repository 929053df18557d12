/*
 * Receives a cache entry's key together with the CacheState it has just moved to.
 */
package com.mivorio.dev225140.app214200;

public interface CacheStateListener {
	void onStateChanged(String key, CacheState state);
}
