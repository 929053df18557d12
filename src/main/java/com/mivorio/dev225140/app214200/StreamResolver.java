package com.mivorio.dev225140.app214200;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Resolves a live stream's URL off the main thread before it is played: connects to it
 * (following redirects), and when the server answers 200 with audio (not a text or HTML page)
 * answers on the main thread with a StreamInfo holding the URL that serves the stream. Anything
 * else answers StreamInfo.empty().
 * The connection is closed as soon as the headers are read.
 */
final class StreamResolver extends AsyncTask<String, Void, StreamInfo> implements CancelableHandle
{
	private StreamInfoListener callback;
	
	StreamResolver( StreamInfoListener callback )
	{
		super();
		this.callback = callback;
	}
	
	@Override
	protected final StreamInfo doInBackground( String... params )
	{
		HttpURLConnection connection = null;
		try
		{
			connection = ItemUrlResolver.connect(params[0]);
			String type = connection.getContentType();
			if( connection.getResponseCode() == HttpURLConnection.HTTP_OK
					&& (type == null || !type.toLowerCase().startsWith("text/")) )
			{
				return new StreamInfo(1, 0, 0, 0, 0, 0, "", connection.getURL().toString());
			}
		}
		catch( IOException e )
		{
			// unreachable: not resolved
		}
		finally
		{
			if( connection != null ) connection.disconnect();
		}
		return StreamInfo.empty();
	}
	
	@Override
	protected final void onCancelled()
	{
		callback = null;
	}
	
	@Override
	protected final void onPostExecute( StreamInfo result )
	{
		if( !isCancelled() && callback != null )
		{
			callback.onStreamInfoLoaded(result);
		}
	}
}
