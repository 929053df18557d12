package com.mivorio.dev225140.app214200;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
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
	static final String PREFIX = "com.mivorio.dev225140.app214200.SetRingtoneService.";
	public static final String ACTION_RINGTONE_SET = PREFIX + "RINGTONE_SET";
	public static final String ACTION_ERROR = PREFIX + "ERROR";
	public static final String EXTRA_AUDIO_ITEM = PREFIX + "AUDIO_ITEM";
	public static final String EXTRA_AUDIO_FOLDER = PREFIX + "AUDIO_FOLDER";
	public static final String EXTRA_RINGTONE_TYPE = PREFIX + "RINGTONE_TYPE";
	/** RINGTONE_SET: the media store URI now the default. */
	public static final String EXTRA_RINGTONE_URI = PREFIX + "RINGTONE_URI";
	/** Both broadcasts: the text to show. */
	public static final String EXTRA_MESSAGE = PREFIX + "MESSAGE";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		String label = typeLabel(type);
		AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
		if (item == null || label == null) {
			sendError(type, "Unable to set the sound: no track was given.");
			return;
		}
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			sendError(type, getString(R.string.unable_to_set_no_external_storage, label));
			return;
		}
		String source = item.getUri();
		String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
		if (item.isAsset() && folder != null && folder.length() > 0) {
			source = folder + "/" + source;
		}
		File target = targetFile(type, item.getTitle(), source);
		try {
			copy(item.isAsset() ? getAssets().open(source) : openSource(source), target);
		} catch (IOException e) {
			target.delete();
			sendError(type, "Unable to set " + label + ": " + e.getMessage());
			return;
		}

		Uri uri = register(target, item.getTitle(), type);
		if (uri == null) {
			sendError(type, "Unable to set " + label + ": the media store did not take the file.");
			return;
		}
		RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
		Intent done = new Intent(ACTION_RINGTONE_SET);
		done.putExtra(EXTRA_RINGTONE_TYPE, type);
		done.putExtra(EXTRA_RINGTONE_URI, uri.toString());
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

	private static File targetFile(int type, String title, String source) {
		String dir = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
				: type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
						: Environment.DIRECTORY_RINGTONES;
		File folder = Environment.getExternalStoragePublicDirectory(dir);
		folder.mkdirs();
		String name = title != null ? title.replaceAll("[^A-Za-z0-9 ._-]", "_").trim() : "";
		if (name.length() == 0) {
			name = "track";
		}
		int slash = source.lastIndexOf('/');
		int dot = source.lastIndexOf('.');
		return new File(folder, name + (dot > slash && dot >= 0 ? source.substring(dot) : ""));
	}

	private static InputStream openSource(String source) throws IOException {
		if (source.startsWith("http://") || source.startsWith("https://")) {
			return new URL(source).openStream();
		}
		return new FileInputStream(source.startsWith("file:") ? Uri.parse(source).getPath() : source);
	}

	private static void copy(InputStream in, File target) throws IOException {
		OutputStream out = null;
		try {
			out = new FileOutputStream(target);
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

	/** Inserts the copy into the media store as a sound of the given type (updating the row of an earlier copy). */
	private Uri register(File file, String title, int type) {
		String path = file.getAbsolutePath();
		Uri table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		ContentResolver resolver = getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, path);
		values.put(MediaStore.MediaColumns.TITLE, title);
		values.put(MediaStore.MediaColumns.SIZE, file.length());
		values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType(path));
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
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

	private static String mimeType(String path) {
		String lower = path.toLowerCase();
		if (lower.endsWith(".ogg")) {
			return "audio/ogg";
		} else if (lower.endsWith(".wav")) {
			return "audio/x-wav";
		}
		return "audio/mpeg";
	}

	private void sendError(int type, String message) {
		Intent error = new Intent(ACTION_ERROR);
		error.putExtra(EXTRA_RINGTONE_TYPE, type);
		error.putExtra(EXTRA_MESSAGE, message);
		sendBroadcast(error);
	}
}
