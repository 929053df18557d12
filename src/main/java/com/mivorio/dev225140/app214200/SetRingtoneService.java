/*
 * Each request runs through onHandleIntent on the IntentService worker thread. It validates the
 * extras, builds the source path, opens the source, then stores the copy with storeShared from API
 * 29 or storeLegacy below it. Both store methods hand the stream to copy, which closes it. Any
 * failure ends the request with a single ERROR broadcast from sendError, so only a fully stored
 * copy becomes the default sound.
 */
package com.mivorio.dev225140.app214200;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Sets a track as the default ringtone, notification or alarm sound: copies it (an asset from
 * the playlist folder, a file, or a remote file) to the matching folder on external storage,
 * registers the copy with the media store for that type, makes it the default through
 * RingtoneManager and broadcasts RINGTONE_SET, or ERROR with the reason.
 */
public class SetRingtoneService extends IntentService {
	/**
	 * SetRingtoneReceiver compares against the full action strings, so changing PREFIX also means
	 * changing those literals.
	 */
	static final String PREFIX = "com.mivorio.dev225140.app214200.SetRingtoneService.";
	public static final String ACTION_RINGTONE_SET = PREFIX + "RINGTONE_SET";
	public static final String ACTION_ERROR = PREFIX + "ERROR";
	public static final String EXTRA_AUDIO_ITEM = PREFIX + "AUDIO_ITEM";
	public static final String EXTRA_AUDIO_FOLDER = PREFIX + "AUDIO_FOLDER";
	public static final String EXTRA_RINGTONE_TYPE = PREFIX + "RINGTONE_TYPE";
	/** Both broadcasts: the text to show. */
	public static final String EXTRA_MESSAGE = PREFIX + "MESSAGE";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A missing type means ringtone; a type other than the three handled gives a null label
		// and is rejected below with the same message as a missing track.
		int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		String label = typeLabel(type);
		AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
		if (item == null || label == null) {
			sendError("Unable to set the sound: no track was given.");
			return;
		}
		String source = item.getUri();
		String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
		// Asset URIs are relative to the playlist folder: folder "tones" and URI "bell.mp3" open
		// "tones/bell.mp3". The folder is ignored for files and remote sources.
		if (item.isAsset() && folder != null && folder.length() > 0) {
			source = folder + "/" + source;
		}
		Uri uri;
		try {
			InputStream in = item.isAsset() ? getAssets().open(source) : openSource(source);
			uri = Build.VERSION.SDK_INT >= 29 ? storeShared(in, type, item.getTitle(), source)
					: storeLegacy(in, type, item.getTitle(), source);
		} catch (IOException | RuntimeException e) {
			sendError("Unable to set " + label + ": " + e.getMessage());
			return;
		}
		// Only a media store insert that returns null leads here; every other failure threw above.
		if (uri == null) {
			sendError("Unable to set " + label + ": the media store did not take the file.");
			return;
		}
		RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
		Intent done = new Intent(ACTION_RINGTONE_SET);
		done.putExtra(EXTRA_MESSAGE, "\"" + item.getTitle() + "\" is now the " + label + ".");
		sendBroadcast(done);
	}

	private String typeLabel(int type) {
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		default:
			return null;
		}
	}

	/**
	 * Only the three types that typeLabel accepts reach this point; everything except alarm and
	 * notification goes to the ringtones folder.
	 */
	private static String folderFor(int type) {
		return type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
				: type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
						: Environment.DIRECTORY_RINGTONES;
	}

	/** The copy's file name: the title made safe for a file system, with the source's extension. */
	private static String fileName(String title, String source) {
		// Any character outside letters, digits, space, dot, underscore and hyphen becomes "_", so
		// the title "Hey: You!" becomes "Hey_ You_".
		String name = title != null ? title.replaceAll("[^A-Za-z0-9 ._-]", "_").trim() : "";
		if (name.length() == 0) {
			name = "track";
		}
		int slash = source.lastIndexOf('/');
		int dot = source.lastIndexOf('.');
		// The extension counts only when the last dot comes after the last slash. "music/a.mp3"
		// (slash 5, dot 7) gives ".mp3", while "my.dir/track" (dot 2, slash 6) gives no extension.
		return name + (dot > slash && dot >= 0 ? source.substring(dot) : "");
	}

	/**
	 * Exactly one of the three sound flags is true. The MIME type depends only on the name's
	 * extension, so the legacy path can pass a full path here.
	 */
	private static ContentValues soundValues(String title, String name, int type) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.TITLE, title);
		values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType(name));
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
		return values;
	}

	/**
	 * Android 10 and later: the media store owns shared storage; a new row in the type's folder
	 * is written through the resolver while it is pending.
	 */
	private Uri storeShared(InputStream in, int type, String title, String source) throws IOException {
		String name = fileName(title, source);
		ContentValues values = soundValues(title, name, type);
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		values.put(MediaStore.MediaColumns.RELATIVE_PATH, folderFor(type) + "/");
		// A pending row stays hidden from other apps until the copy is written and the row is
		// cleared at the update below.
		values.put(MediaStore.MediaColumns.IS_PENDING, 1);
		ContentResolver resolver = getContentResolver();
		Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		// The copy never runs on this path, so the input is closed here; the null result makes the
		// caller report that the media store refused the file.
		if (uri == null) {
			in.close();
			return null;
		}
		try {
			copy(in, resolver.openOutputStream(uri, "w"));
		} catch (IOException e) {
			// A failed copy removes the pending row so no empty entry is left in the folder.
			resolver.delete(uri, null, null);
			throw e;
		}
		ContentValues done = new ContentValues();
		done.put(MediaStore.MediaColumns.IS_PENDING, 0);
		resolver.update(uri, done, null, null);
		return uri;
	}

	/**
	 * Up to Android 9: the copy is a file in the type's public folder, registered by its path
	 * (the row of an earlier copy at that path is updated).
	 */
	private Uri storeLegacy(InputStream in, int type, String title, String source) throws IOException {
		// mkdirs does nothing when the folder exists; if it can't be created, opening the
		// FileOutputStream throws instead.
		File folder = Environment.getExternalStoragePublicDirectory(folderFor(type));
		folder.mkdirs();
		// Copies with the same title and extension share this path, so a second copy overwrites
		// the first file.
		File target = new File(folder, fileName(title, source));
		try {
			copy(in, new FileOutputStream(target));
		} catch (IOException e) {
			target.delete();
			throw e;
		}
		String path = target.getAbsolutePath();
		Uri table = MediaStore.Audio.Media.getContentUriForPath(path);
		ContentValues values = soundValues(title, path, type);
		values.put(MediaStore.MediaColumns.DATA, path);
		values.put(MediaStore.MediaColumns.SIZE, target.length());
		ContentResolver resolver = getContentResolver();
		// An earlier copy at the same path already has a row; it is found by its DATA path and
		// updated instead of inserting a duplicate. Only the first match is used.
		Cursor row = resolver.query(table, new String[] { BaseColumns._ID }, MediaStore.MediaColumns.DATA + "=?",
				new String[] { path }, null);
		Uri existing = null;
		if (row != null) {
			try {
				if (row.moveToFirst()) {
					existing = ContentUris.withAppendedId(table, row.getLong(0));
				}
			} finally {
				row.close();
			}
		}
		if (existing != null) {
			resolver.update(existing, values, null, null);
			return existing;
		}
		return resolver.insert(table, values);
	}

	private static InputStream openSource(String source) throws IOException {
		if (source.startsWith("http://") || source.startsWith("https://")) {
			return new URL(source).openStream();
		}
		return new FileInputStream(source.startsWith("file:") ? Uri.parse(source).getPath() : source);
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			// openOutputStream may return null; the finally block still closes the input in that
			// case.
			if (out == null) {
				throw new IOException("no place to write the copy");
			}
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} finally {
			in.close();
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * Only .ogg and .wav are recognised; every other extension, such as .m4a, or none at all is
	 * labelled audio/mpeg.
	 */
	private static String mimeType(String path) {
		String lower = path.toLowerCase();
		if (lower.endsWith(".ogg")) {
			return "audio/ogg";
		} else if (lower.endsWith(".wav")) {
			return "audio/x-wav";
		}
		return "audio/mpeg";
	}

	private void sendError(String message) {
		Intent error = new Intent(ACTION_ERROR);
		error.putExtra(EXTRA_MESSAGE, message);
		sendBroadcast(error);
	}
}
