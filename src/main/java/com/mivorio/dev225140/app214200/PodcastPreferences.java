package com.mivorio.dev225140.app214200;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads the settings of res/xml/airbop_preferences.xml, which MivorioPreferencesActivity edits in
 * the default shared preferences.
 */
final class PodcastPreferences {

	private PodcastPreferences() {
	}

	/**
	 * The stream type chosen on the settings screen; STREAM when none was chosen or the stored
	 * value names no StreamType.
	 */
	static StreamType getStreamType(Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String name = preferences.getString(context.getString(R.string.preference_stream_type_key),
				StreamType.STREAM.name());
		try {
			return StreamType.valueOf(name);
		} catch (IllegalArgumentException e) {
			return StreamType.STREAM;
		}
	}
}
