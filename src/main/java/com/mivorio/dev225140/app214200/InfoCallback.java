package com.mivorio.dev225140.app214200;

/**
 * Receives the tags a loader read for a track (MetadataLoader, FileInfoLoader) or a resolved item.
 */
public interface InfoCallback
{
	void onMetadataLoaded(ResolvedItem item);
}
