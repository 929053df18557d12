package com.mivorio.dev225140.app214200;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Resolves a live stream's URL off the main thread before it is played: connects to it
 * (following redirects), and when the server answers 200 with audio (not a text or HTML page)
 * answers on the main thread with a StreamInfo about the URL that serves the stream, its bitrate
 * from the icy-br header when the server sends one. Anything else answers StreamInfo.empty().
 * The connection is closed as soon as the headers are read.
 */
final class StreamResolver extends AsyncTask<String, Void, StreamInfo> implements CancelableHandle
{
	private InfoCallback2 callback;
	
	StreamResolver( InfoCallback2 callback )
	{
		super();
		this.callback = callback;
	}
	
	@Override
	protected final StreamInfo doInBackground( String... params )
	{
		String url = params.length > 0 ? params[0] : null;
		if( url == null || url.length() == 0 )
		{
			return StreamInfo.empty();
		}
		HttpURLConnection connection = null;
		try
		{
			connection = ItemUrlResolver.connect(url);
			String type = connection.getContentType();
			if( connection.getResponseCode() == HttpURLConnection.HTTP_OK
					&& (type == null || !type.toLowerCase().startsWith("text/")) )
			{
				int bitrate = 0;
				try
				{
					String br = connection.getHeaderField("icy-br");
					if( br != null ) bitrate = Integer.parseInt(br.trim());
				}
				catch( NumberFormatException e )
				{
					// no usable bitrate header
				}
				// Listener counts and the song title come from the status page, not from here.
				return new StreamInfo(1, 0, 0, 0, 0, bitrate, "", connection.getURL().toString());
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
