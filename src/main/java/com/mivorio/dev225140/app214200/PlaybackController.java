/*
 * Playback engine contract: release its resources and report whether it is active.
 */
package com.mivorio.dev225140.app214200;

public interface PlaybackController
{
	void release();
	boolean isActive();
}
