package com.mivorio.dev225140.app214200;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * Reads tags from a file or remote URI off the main thread and hands a ResolvedItem to the
 * callback; the file counterpart of MetadataLoader, which reads assets.
 */
public final class FileInfoLoader extends AsyncTask<String, Void, ResolvedItem> implements CancelableHandle {
	private InfoCallback callback;

	public FileInfoLoader(InfoCallback callback) {
		this.callback = callback;
	}

	@Override
	protected final void onCancelled() {
		// Dropping the callback stops a cancelled task from delivering its result.
		this.callback = null;
	}

	@Override
	protected final ResolvedItem doInBackground(String... params) {
		// Only the first URI is read; one the reader can't open yields ResolvedItem.empty().
		String uri = params[0];
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			if (uri.startsWith("http://") || uri.startsWith("https://")) {
				retriever.setDataSource(uri, new HashMap<String, String>());
			} else if (uri.startsWith("file:")) {
				retriever.setDataSource(Uri.parse(uri).getPath());
			} else {
				retriever.setDataSource(uri);
			}
			String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
			if (artist == null) {
				artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
			}
			return new TrackMetadataBuilder().artist(artist)
					.album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
					.year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
					.build();
		} catch (RuntimeException e) {
			e.printStackTrace();
			return ResolvedItem.empty();
		} finally {
			try {
				retriever.release();
			} catch (Exception ignored) {
				// nothing more to free
			}
		}
	}

	@Override
	protected final void onPostExecute(ResolvedItem result) {
		if (!this.isCancelled() && this.callback != null) {
			this.callback.onMetadataLoaded(result);
		}
	}
}
