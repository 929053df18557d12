package com.mivorio.dev225140.app214200;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Writes the AudioCacheMap an intent carries (AUDIO_CACHE) to a file (FILENAME) in the app's
 * files, in the background, and broadcasts SAVED, CANCELLED or ERROR with the file name for
 * AudioCacheService.AudioCacheSaverReceiver. The file is written beside the old one and moved
 * over it, so a save that fails or is cancelled leaves the previous copy.
 */
public class AudioCacheSaver extends IntentService {
	private volatile boolean cancelled;

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	public void onDestroy() {
		cancelled = true;
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null)
			return;
		String filename = intent.getStringExtra("com.mivorio.dev225140.app214200.extra.FILENAME");
		AudioCacheMap cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev225140.app214200.extra.AUDIO_CACHE");
		if (filename == null || filename.length() == 0 || cache == null) {
			broadcast("com.mivorio.dev225140.app214200.AudioCacheSaver.broadcast.ERROR", filename);
			return;
		}

		File target = getFileStreamPath(filename);
		File temp = getFileStreamPath(filename + ".tmp");
		try {
			String text = cache.toJson();
			Writer writer = new OutputStreamWriter(new FileOutputStream(temp), "UTF-8");
			try {
				writer.write(text);
			} finally {
				writer.close();
			}
			if (cancelled) {
				temp.delete();
				broadcast("com.mivorio.dev225140.app214200.AudioCacheSaver.broadcast.CANCELLED", filename);
				return;
			}
			if (!temp.renameTo(target))
				throw new IOException("Unable to replace " + target);
			broadcast("com.mivorio.dev225140.app214200.AudioCacheSaver.broadcast.SAVED", filename);
		} catch (IOException ex) {
			ex.printStackTrace();
			temp.delete();
			broadcast("com.mivorio.dev225140.app214200.AudioCacheSaver.broadcast.ERROR", filename);
		} catch (JSONException ex) {
			ex.printStackTrace();
			temp.delete();
			broadcast("com.mivorio.dev225140.app214200.AudioCacheSaver.broadcast.ERROR", filename);
		}
	}

	private void broadcast(String action, String filename) {
		Intent intent = new Intent(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev225140.app214200.extra.FILENAME", filename);
		sendBroadcast(intent);
	}
}
