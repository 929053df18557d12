/*
 * Covers choosing a track in the playlist screen's context menu as ringtone, notification or alarm
 * sound. Each test mounts external storage, builds the activity and picks a menu group and row
 * through choose. Success is read back from RingtoneManager's default URI and the media store;
 * refusals show as the latest toast and a null default. The last test starts SetRingtoneService
 * directly with an item pointing at a file that does not exist.
 */
package com.mivorio.dev225140.app214200;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.media.RingtoneManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import com.mivorio.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;

/** Set a track as ringtone / notification / alarm sound, and the refusals. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {
	private static final int RINGTONE_GROUP = Audio20727.RINGTONE_CONTEXT_MENU_GROUP_ID;
	private static final int ALARM_GROUP = Audio20727.ALARM_CONTEXT_MENU_GROUP_ID;
	private StubServer server;
	private AppHost host;
	private Audio20727 activity;

	@Before
	public void setUp() throws Exception {
		server = new StubServer().start(8765);
		// External storage is mounted before the activity is built; one test switches it to
		// removed afterward.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		host = new AppHost();
		activity = Robolectric.buildActivity(Audio20727.class).setup().get();
		host.settle();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void choose(int group, int position) {
		// The menu item's id is the row position, and its group selects the sound type.
		RoboMenuItem item = new RoboMenuItem(position);
		item.setGroupId(group);
		activity.onContextItemSelected(item);
		host.settle();
	}

	@Test
	public void ringtoneOnAnAssetBecomesTheDefaultWithTheTracksBytes() throws Exception {
		int position = AppHost.firstRow(activity, false);
		AudioItem item = activity.playlist.getItem(position);
		choose(RINGTONE_GROUP, position);

		// The default ringtone is a media store row, marked as a ringtone, holding the track's bytes.
		ContentResolver resolver = activity.getContentResolver();
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE);
		// The default ringtone must be a media store row flagged as a ringtone.
		try (Cursor row = resolver.query(uri, new String[] { MediaStore.Audio.AudioColumns.IS_RINGTONE }, null, null, null)) {
			assertTrue(row.moveToFirst());
			assertEquals(1, row.getInt(0));
		}
		byte[] expected;
		// The expected bytes come from the asset at the playlist folder plus the item's URI.
		try (InputStream in = activity.getAssets().open(activity.playlist.getFolder() + "/" + item.getUri())) {
			expected = in.readAllBytes();
		}
		try (InputStream in = resolver.openInputStream(uri)) {
			assertArrayEquals(expected, in.readAllBytes());
		}
		assertTrue(ShadowToast.getTextOfLatestToast().contains(item.getTitle()));
	}

	@Test
	public void notificationFromARemoteTrackCopiesTheServedBytes() throws Exception {
		int position = -1;
		// Scans for the first row whose URI ends in /files/track.mp3. The loop stops once position
		// is set, and -1 remains if nothing matches.
		for (int i = 0; i < activity.playlist.size() && position < 0; i++) {
			position = activity.playlist.getItem(i).getUri().endsWith("/files/track.mp3") ? i : -1;
		}
		choose(Audio20727.NOTIFICATION_CONTEXT_MENU_GROUP_ID, position);
		ContentResolver resolver = activity.getContentResolver();
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION);
		byte[] served;
		// The bytes are fetched fresh from the server to compare with the copy behind the
		// notification URI.
		try (InputStream in = new java.net.URL(server.url("/files/track.mp3")).openStream()) {
			served = in.readAllBytes();
		}
		try (InputStream in = resolver.openInputStream(uri)) {
			assertArrayEquals(served, in.readAllBytes());
		}
	}

	@Test
	public void alarmOnTheLiveStreamIsRefused() {
		// Refused with a toast naming the alarm sound, and no alarm default is set.
		choose(ALARM_GROUP, AppHost.firstRow(activity, true));
		assertEquals(activity.getString(R.string.unable_to_set_live_stream, activity.getString(R.string.alarm_sound)),
				ShadowToast.getTextOfLatestToast());
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM));
	}

	@Test
	public void withoutExternalStorageNothingIsSet() {
		// With storage removed, the ringtone choice fails with a toast naming the ringtone.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		choose(RINGTONE_GROUP, AppHost.firstRow(activity, false));
		assertEquals(activity.getString(R.string.unable_to_set_no_external_storage, activity.getString(R.string.ringtone)),
				ShadowToast.getTextOfLatestToast());
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
	}

	@Test
	public void aDeviceWithoutPhoneRefusesRingtoneButTakesAlarm() {
		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		// Without a phone radio a ringtone is refused, but an alarm sound on the same row is still
		// set.
		shadowOf(phone).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
		int position = AppHost.firstRow(activity, false);
		choose(RINGTONE_GROUP, position);
		assertEquals(activity.getString(R.string.unable_to_set_ringtone_on_wifi), ShadowToast.getTextOfLatestToast());
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
		choose(ALARM_GROUP, position);
		assertTrue(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_ALARM) != null);
	}

	@Test
	public void aTrackThatCannotBeReadEndsInError() {
		AudioItemBuilder builder = new AudioItemBuilder();
		builder.title = "Gone";
		// Points at a file under the app's files directory that is never created, so reading it
		// fails.
		builder.url = new File(activity.getFilesDir(), "missing.mp3").getAbsolutePath();
		builder.source = AudioSource.FILE;
		Intent intent = new Intent(activity, SetRingtoneService.class);
		intent.putExtra(SetRingtoneService.EXTRA_AUDIO_ITEM, builder.build());
		intent.putExtra(SetRingtoneService.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
		activity.startService(intent);
		host.settle();
		// The failure ends in a toast starting with Unable to set, and no notification default is
		// set.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unable to set"));
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_NOTIFICATION));
	}
}
