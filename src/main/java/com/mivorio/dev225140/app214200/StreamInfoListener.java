package com.mivorio.dev225140.app214200;

/**
 * Receives what a live stream's server answered (RemoteInfoLoader) or a resolved stream.
 */
public interface StreamInfoListener
{
	void onStreamInfoLoaded(StreamInfo info);
}
