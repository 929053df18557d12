package com.mivorio.dev225140.app214200;

/**
 * Receives the stream URLs a live stream's playlist file (.pls or .m3u) names: its first entry
 * as the primary URL and its second as the alternate. Either may be null when the file has no
 * such entry or could not be read.
 */
interface UrlResolveListener
{
	void onUrlsResolved( String primaryUrl, String alternateUrl );
}
