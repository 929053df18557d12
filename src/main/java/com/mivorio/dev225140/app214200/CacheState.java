package com.mivorio.dev225140.app214200;

/**
 * State of one cache entry: where its download stands and, once it is in the list, what the
 * player is doing with it.
 */
public enum CacheState {
	NONE,
	READY,
	QUEUED,
	DOWNLOADING,
	DOWNLOADED,
	CANCELLED,
	ERROR,
	PLAYING,
	STREAMING,
	PAUSED,
	STOPPED
}
