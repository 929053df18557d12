package com.mivorio.dev225140.app214200;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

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
	private static final int MAX_BYTES = 65536;
	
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
		if( url == null )
		{
			return false;
		}
		String path = url;
		int end = path.indexOf('?');
		if( end >= 0 ) path = path.substring(0, end);
		end = path.indexOf('#');
		if( end >= 0 ) path = path.substring(0, end);
		path = path.toLowerCase();
		return path.endsWith(".pls") || path.endsWith(".m3u") || path.endsWith(".m3u8");
	}
	
	@Override
	protected final String[] doInBackground( String... params )
	{
		String url = params.length > 0 ? params[0] : null;
		String[] result = new String[2];
		if( url == null || url.length() == 0 )
		{
			return result;
		}
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection)new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			if( connection.getResponseCode() == HttpURLConnection.HTTP_OK )
			{
				List<String> entries = parse(read(connection.getInputStream()), url);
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
			while( !isCancelled() && out.size() < MAX_BYTES && (count = in.read(buffer)) != -1 )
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
	 * The stream entries of a playlist file in their order: a PLS file's FileN keys by N, or an
	 * M3U file's lines that are not comments. Entries that start with "/" are taken relative to
	 * the playlist's own URL.
	 */
	static List<String> parse( String text, String baseUrl )
	{
		List<String> entries = new ArrayList<String>();
		if( text == null )
		{
			return entries;
		}
		String[] lines = text.split("\r\n|\r|\n");
		boolean pls = false;
		for( String line : lines )
		{
			if( line.trim().equalsIgnoreCase("[playlist]") )
			{
				pls = true;
				break;
			}
		}
		if( pls )
		{
			Map<Integer, String> files = new TreeMap<Integer, String>();
			for( String line : lines )
			{
				String trimmed = line.trim();
				int equals = trimmed.indexOf('=');
				if( equals > 4 && trimmed.regionMatches(true, 0, "File", 0, 4) )
				{
					try
					{
						int number = Integer.parseInt(trimmed.substring(4, equals).trim());
						files.put(Integer.valueOf(number), absolute(trimmed.substring(equals + 1).trim(), baseUrl));
					}
					catch( NumberFormatException e )
					{
						// not a FileN key
					}
				}
			}
			entries.addAll(files.values());
		}
		else
		{
			for( String line : lines )
			{
				String trimmed = line.trim();
				if( trimmed.length() > 0 && !trimmed.startsWith("#") )
				{
					entries.add(absolute(trimmed, baseUrl));
				}
			}
		}
		return entries;
	}
	
	private static String absolute( String entry, String baseUrl )
	{
		if( entry.startsWith("/") && baseUrl != null )
		{
			try
			{
				return new URL(new URL(baseUrl), entry).toString();
			}
			catch( MalformedURLException e )
			{
				return entry;
			}
		}
		return entry;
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
			if( service != null )
			{
				service.keepFallback(result[1]);
			}
			listener.onUrlsResolved(result[0], result[1]);
		}
	}
}
