package com.mivorio.dev225140.app214200;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/**
 * Fetches a URL with an HTTP GET into a file. A response whose MIME type is listed as unacceptable
 * is refused before anything is written. Progress goes to the listener every 64 KB and at the end; a cancel
 * flagged on the listener stops the transfer and removes the partial file.
 */
final class HttpDownloader {
	private static final int CONNECT_TIMEOUT_MS = 15000;
	private static final int READ_TIMEOUT_MS = 30000;
	private static final int BUFFER_SIZE = 8192;
	/** Progress is reported at least every this many bytes, and when the file is complete. */
	private static final int PROGRESS_STEP = 64 * 1024;

	private HttpDownloader() {
	}

	/**
	 * @param acceptHeader value of the Accept header, or null to send none
	 * @param unacceptableMimeTypes MIME types (without parameters) that are refused, or null
	 * @throws IOException when the server can't be reached, answers with an error status or an
	 * unacceptable MIME type, or the file can't be written
	 */
	static void download(String fromUri, File file, String acceptHeader,
			Collection<String> unacceptableMimeTypes, DownloadProgressListener listener) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(fromUri).openConnection();
		try {
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
			connection.setReadTimeout(READ_TIMEOUT_MS);
			if (acceptHeader != null && acceptHeader.length() > 0)
				connection.setRequestProperty("Accept", acceptHeader);

			int status = connection.getResponseCode();
			if (status < 200 || status >= 300)
				throw new IOException("HTTP " + status + " for " + fromUri);

			String mimeType = mimeTypeOf(connection.getContentType());
			if (mimeType != null && unacceptableMimeTypes != null) {
				for (String refused : unacceptableMimeTypes) {
					if (refused != null && refused.trim().equalsIgnoreCase(mimeType))
						throw new IOException("Unacceptable MIME type: " + mimeType);
				}
			}

			long total = connection.getContentLength();
			File parent = file.getParentFile();
			if (parent != null)
				parent.mkdirs();

			boolean complete = false;
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[BUFFER_SIZE];
				long done = 0;
				long reported = 0;
				int read;
				while (!isCancelled(listener) && (read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
					done += read;
					if (listener != null && (done - reported >= PROGRESS_STEP || done == total)) {
						listener.onProgress(done, total);
						reported = done;
					}
				}
				complete = !isCancelled(listener);
				if (complete && listener != null && reported != done)
					listener.onProgress(done, total);
			} finally {
				try {
					out.close();
				} finally {
					in.close();
					// A cancelled or broken transfer leaves no partial file behind.
					if (!complete)
						file.delete();
				}
			}
		} finally {
			connection.disconnect();
		}
	}

	private static boolean isCancelled(DownloadProgressListener listener) {
		return listener != null && listener.cancelled;
	}

	/**
	 * "text/html; charset=UTF-8" -> "text/html"; null when the server sent no type.
	 */
	private static String mimeTypeOf(String contentType) {
		if (contentType == null)
			return null;
		int semicolon = contentType.indexOf(';');
		String type = semicolon >= 0 ? contentType.substring(0, semicolon) : contentType;
		type = type.trim().toLowerCase(Locale.US);
		return type.length() > 0 ? type : null;
	}
}
