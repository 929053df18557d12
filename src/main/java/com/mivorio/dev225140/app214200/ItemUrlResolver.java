package com.mivorio.dev225140.app214200;

import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Resolves a remote track's URL off the main thread: follows the server's redirects (also from
 * http to https, which HttpURLConnection does not do by itself) to the URL that serves the
 * bytes, and answers on the main thread with a ResolvedItem holding it, or ResolvedItem.empty()
 * when the server can't be reached or refuses the track.
 */
final class ItemUrlResolver extends AsyncTask<String, Void, ResolvedItem> implements CancelableHandle
{
	static final int TIMEOUT_MS = 10000;
	private static final int MAX_REDIRECTS = 5;
	
	private InfoCallback callback;
	
	ItemUrlResolver( InfoCallback callback )
	{
		super();
		this.callback = callback;
	}
	
	/**
	 * Opens url with GET, following up to five redirects, and returns the connection of the last
	 * answer (the caller disconnects it). Throws when a server can't be reached.
	 */
	static HttpURLConnection connect( String url ) throws IOException
	{
		URL current = new URL(url);
		for( int i = 0; ; i++ )
		{
			HttpURLConnection connection = (HttpURLConnection)current.openConnection();
			connection.setInstanceFollowRedirects(false);
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			int code = connection.getResponseCode();
			String location = connection.getHeaderField("Location");
			if( code >= 300 && code < 400 && location != null && i < MAX_REDIRECTS )
			{
				connection.disconnect();
				current = new URL(current, location);
			}
			else
			{
				return connection;
			}
		}
	}
	
	@Override
	protected final ResolvedItem doInBackground( String... params )
	{
		HttpURLConnection connection = null;
		try
		{
			connection = connect(params[0]);
			int code = connection.getResponseCode();
			if( code >= 200 && code < 300 )
			{
				return new TrackMetadataBuilder().url(connection.getURL().toString()).build();
			}
		}
		catch( IOException e )
		{
			// unreachable: nothing resolved
		}
		finally
		{
			// Only the headers are needed; the body is not read.
			if( connection != null ) connection.disconnect();
		}
		return ResolvedItem.empty();
	}
	
	@Override
	protected final void onCancelled()
	{
		callback = null;
	}
	
	@Override
	protected final void onPostExecute( ResolvedItem result )
	{
		if( !isCancelled() && callback != null )
		{
			callback.onMetadataLoaded(result);
		}
	}
}
