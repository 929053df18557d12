package com.mivorio.dev225140.app214200;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the AudioCacheMap that AudioCacheSaver wrote to a file (FILENAME) in the app's files, in
 * the background, and broadcasts LOADED with the map (AUDIO_CACHE), or CANCELLED or ERROR, with
 * the file name for AudioCacheService.AudioCacheLoaderReceiver. A file that was never saved loads
 * as an empty cache, so the service adopts the file and saves to it later.
 */
public class AudioCacheLoader extends IntentService {
	private volatile boolean cancelled;

	public AudioCacheLoader() {
		super("AudioCacheLoader");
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
		if (filename == null || filename.length() == 0) {
			broadcast("com.mivorio.dev225140.app214200.AudioCacheLoader.broadcast.ERROR", filename, null);
			return;
		}

		File file = getFileStreamPath(filename);
		try {
			AudioCacheMap cache;
			if (!file.exists()) {
				cache = new AudioCacheMap();
			} else {
				cache = AudioCacheMap.fromJson(readText(file));
			}
			if (cancelled) {
				broadcast("com.mivorio.dev225140.app214200.AudioCacheLoader.broadcast.CANCELLED", filename, null);
				return;
			}
			broadcast("com.mivorio.dev225140.app214200.AudioCacheLoader.broadcast.LOADED", filename, cache);
		} catch (IOException ex) {
			ex.printStackTrace();
			broadcast("com.mivorio.dev225140.app214200.AudioCacheLoader.broadcast.ERROR", filename, null);
		} catch (JSONException ex) {
			ex.printStackTrace();
			broadcast("com.mivorio.dev225140.app214200.AudioCacheLoader.broadcast.ERROR", filename, null);
		}
	}

	private static String readText(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1)
				bytes.write(buffer, 0, read);
			return bytes.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	private void broadcast(String action, String filename, AudioCacheMap cache) {
		Intent intent = new Intent(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev225140.app214200.extra.FILENAME", filename);
		if (cache != null)
			intent.putExtra("com.mivorio.dev225140.app214200.extra.AUDIO_CACHE", cache);
		sendBroadcast(intent);
	}
}
