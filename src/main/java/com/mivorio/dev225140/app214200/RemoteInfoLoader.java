package com.mivorio.dev225140.app214200;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks a live stream's server for its Shoutcast status page off the main thread and hands a
 * StreamInfo to the callback. The stream's URI may be its playlist (.pls/.m3u) or the stream
 * itself: either way the status page is /7.html on the same host and port. A server that can't be
 * reached, or a page not in the Shoutcast form, yields StreamInfo.empty().
 */
public final class RemoteInfoLoader extends AsyncTask<String, Void, StreamInfo> implements CancelableHandle {
	private static final String STATUS_PATH = "/7.html";
	private static final int TIMEOUT_MS = 10000;
	private static final int MAX_PAGE_BYTES = 16384;

	private StreamInfoListener callback;

	public RemoteInfoLoader(StreamInfoListener callback) {
		this.callback = callback;
	}

	/** The status page URL for a stream URI, or null when the URI names no http host. */
	private static String statusUrl(String streamUri) {
		if (streamUri == null) {
			return null;
		}
		Uri uri = Uri.parse(streamUri);
		String scheme = uri.getScheme();
		if (uri.getHost() == null || !("http".equals(scheme) || "https".equals(scheme))) {
			return null;
		}
		return scheme + "://" + uri.getHost() + (uri.getPort() != -1 ? ":" + uri.getPort() : "") + STATUS_PATH;
	}

	@Override
	protected final void onCancelled() {
		// Dropping the callback stops a cancelled task from delivering its result.
		this.callback = null;
	}

	@Override
	protected final StreamInfo doInBackground(String... params) {
		String streamUri = params[0];
		String statusUrl = statusUrl(streamUri);
		if (statusUrl == null) {
			return StreamInfo.empty();
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(statusUrl).openConnection();
			connection.setConnectTimeout(TIMEOUT_MS);
			connection.setReadTimeout(TIMEOUT_MS);
			// A Shoutcast server sends the stream instead of the page to clients that are not browsers.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0 (compatible)");
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return StreamInfo.empty();
			}
			StreamInfo info = StreamInfo.parseStatusPage(readPage(connection.getInputStream()), streamUri);
			return info != null ? info : StreamInfo.empty();
		} catch (IOException e) {
			return StreamInfo.empty();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private String readPage(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int read;
			while (!isCancelled() && out.size() < MAX_PAGE_BYTES && (read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return out.toString("ISO-8859-1");
		} finally {
			in.close();
		}
	}

	@Override
	protected final void onPostExecute(StreamInfo result) {
		if (!this.isCancelled() && this.callback != null) {
			this.callback.onStreamInfoLoaded(result);
		}
	}
}
