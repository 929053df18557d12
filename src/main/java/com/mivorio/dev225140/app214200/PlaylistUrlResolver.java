package com.mivorio.dev225140.app214200;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a live stream's playlist file (.pls or .m3u) off the main thread and answers, on the main
 * thread, with its first entry as the primary URL and its second as the alternate (null where
 * there is none, or when the file can't be fetched). Entries are passed on as the file writes
 * them, "unspecified" included: the listener decides what counts as a URL. The alternate is also
 * kept on the service as its fallback stream.
 */
final class PlaylistUrlResolver extends AsyncTask<String, Void, String[]> implements CancelableHandle
{
	private static final int TIMEOUT_MS = 10000;
	
	private final AudioService service;
	private UrlResolveListener listener;
	
	PlaylistUrlResolver( AudioService service, UrlResolveListener listener )
	{
		super();
		this.service = service;
		this.listener = listener;
	}
	
	/**
	 * True when the URL's path names a playlist file rather than the stream itself.
	 */
	static boolean isPlaylistUrl( String url )
	{
		String path = url.toLowerCase();
		return path.endsWith(".pls") || path.endsWith(".m3u");
	}
	
	@Override
	protected final String[] doInBackground( String... params )
	{
		String url = params[0];
		String[] result = new String[2];
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection)new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			if( connection.getResponseCode() == HttpURLConnection.HTTP_OK )
			{
				List<String> entries = parse(read(connection.getInputStream()));
				if( entries.size() > 0 ) result[0] = entries.get(0);
				if( entries.size() > 1 ) result[1] = entries.get(1);
			}
		}
		catch( IOException e )
		{
			// unreachable or unreadable: no urls
		}
		finally
		{
			if( connection != null ) connection.disconnect();
		}
		return result;
	}
	
	private String read( InputStream in ) throws IOException
	{
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int count;
			while( (count = in.read(buffer)) != -1 )
			{
				out.write(buffer, 0, count);
			}
			return out.toString("UTF-8");
		}
		finally
		{
			in.close();
		}
	}
	
	/**
	 * The stream entries of a playlist file in their order: a PLS file's FileN values, or an M3U
	 * file's lines that are not comments.
	 */
	private static List<String> parse( String text )
	{
		List<String> entries = new ArrayList<String>();
		boolean pls = text.trim().toLowerCase().startsWith("[playlist]");
		for( String line : text.split("\r\n|\r|\n") )
		{
			String trimmed = line.trim();
			if( pls && trimmed.matches("(?i)file\\d+=.*") )
			{
				entries.add(trimmed.substring(trimmed.indexOf('=') + 1).trim());
			}
			else if( !pls && trimmed.length() > 0 && !trimmed.startsWith("#") )
			{
				entries.add(trimmed);
			}
		}
		return entries;
	}
	
	@Override
	protected final void onCancelled()
	{
		// A cancelled resolve answers nobody.
		listener = null;
	}
	
	@Override
	protected final void onPostExecute( String[] result )
	{
		if( !isCancelled() && listener != null )
		{
			service.keepFallback(result[1]);
			listener.onUrlsResolved(result[0], result[1]);
		}
	}
}
