/*
 * Opens the playlist screen, fires its options-menu items and checks which activity each starts.
 * For Settings it also builds the settings screen from that intent and changes the stream_type
 * list, then reads the new value back through PodcastPreferences.getStreamType. A stored value
 * that matches no StreamType is read as STREAM.
 */
package com.mivorio.dev225140.app214200;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;
import android.view.Window;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The playlist screen's options menu opens Settings and About; the setting chosen is what PodcastPreferences reads. */
@RunWith(RobolectricTestRunner.class)
public class UiMenuTest {

	private Audio20727 startPlaylistScreen() {
		AppHost host = new AppHost();
		Audio20727 activity = Robolectric.buildActivity(Audio20727.class).setup().get();
		host.settle();
		return activity;
	}

	@Test
	public void settingsItemOpensSettingsWhoseStreamTypeIsRead() {
		Audio20727 activity = startPlaylistScreen();
		// performPanelIdentifierAction returns true only when the menu handled the item.
		assertTrue(activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.menu_settings, 0));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MivorioPreferencesActivity.class.getName(), next.getComponent().getClassName());

		// Before any change the stream type reads as STREAM.
		assertEquals(StreamType.STREAM, PodcastPreferences.getStreamType(activity));
		MivorioPreferencesActivity settings = Robolectric.buildActivity(MivorioPreferencesActivity.class, next).setup().get();
		ListPreference streamType = (ListPreference) settings.findPreference("stream_type");
		// The list offers two entries; setting DOWNLOAD is what getStreamType reads right after.
		assertEquals(2, streamType.getEntries().length);
		streamType.setValue("DOWNLOAD");
		assertEquals(StreamType.DOWNLOAD, PodcastPreferences.getStreamType(activity));
	}

	@Test
	public void aboutItemOpensAbout() {
		Audio20727 activity = startPlaylistScreen();
		assertTrue(activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.menu_about, 0));
		assertEquals(About16702.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unknownStoredStreamTypeFallsBackToStream() {
		// Writes a value that no StreamType matches under the same key; commit saves it before the
		// read below.
		android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("stream_type", "PODCAST").commit();
		assertEquals(StreamType.STREAM, PodcastPreferences.getStreamType(RuntimeEnvironment.getApplication()));
	}
}
