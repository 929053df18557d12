/*
 * Tests the save and load rules of Audio20727_PlaylistManager by calling onHandleIntent directly
 * with SAVE and LOAD intents and reading the newest broadcast, and tests PlaylistSerializer on its
 * own. A saved file carries a JSON timestamp, which setSavedTime rewrites to make the file old or
 * future-dated. A LOAD with MAX_AGE_MILLISECS reports STALE when the age check fails, while a
 * maximum age of 0 loads the file regardless. Missing files, unreadable files, cancelled loads, a
 * save onto a directory and a save with a null playlist each end in their own broadcast and
 * status.
 */
package com.mivorio.dev225140.app214200;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * The saved-playlist rules, through Audio20727_PlaylistManager's own LOAD and SAVE actions: fresh, stale (old or
 * future timestamp), missing file, cancelled load, save failure.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelSerializerTest {
	static final String P = "com.mivorio.dev225140.app214200.";
	static final String ACTION = P + "Audio20727.PlaylistManager.action.";
	static final String BROADCAST = P + "Audio20727.PlaylistManager.broadcast.";
	static final String EXTRA = P + "PlaylistManager.extra.";
	static final String FILE = "test_playlist.json";
	/**
	 * One day in milliseconds, the maximum age used by most loads; the old-file test sets the
	 * timestamp 25 hours back, one hour past it.
	 */
	static final long DAY = 86400000L;

	Application app;
	Audio20727_PlaylistManager manager;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		manager = Robolectric.buildService(Audio20727_PlaylistManager.class).create().get();
	}

	/**
	 * Two tracks, an asset and a remote URL, with current index 1 and ALL_TRACKS, so a round trip
	 * can be checked on current index, repeat mode and each item's kind.
	 */
	Playlist playlist() {
		return new PlaylistBuilder("Audio20727/playlist_214200_225140_20727", Audio20727.class.getName())
				.setRepeatMode(RepeatMode.ALL_TRACKS).currentTrack(1)
				.addTracks(new String[] { "morning_chime.ogg", "http://127.0.0.1:8765/files/track.mp3" },
						new String[] { "Chime", "Remote" }, new String[] { "bundled", "" },
						new String[] { "asset", "remote" })
				.build();
	}

	void save(Playlist playlist, String filename) {
		Intent save = new Intent(ACTION + "SAVE");
		save.putExtra(EXTRA + "PLAYLIST", playlist);
		save.putExtra(EXTRA + "FILENAME", filename);
		// The manager is in the same package, so onHandleIntent is called here without the
		// reflection that ModelManagersTest uses.
		manager.onHandleIntent(save);
	}

	Intent load(long maxAge) {
		Intent load = new Intent(ACTION + "LOAD");
		load.putExtra(EXTRA + "FILENAME", FILE);
		load.putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
		manager.onHandleIntent(load);
		return last();
	}

	Intent last() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Every check reads the newest broadcast, which assumes at least one has been sent.
		return sent.get(sent.size() - 1);
	}

	void setSavedTime(long time) throws Exception {
		File file = new File(app.getFilesDir(), FILE);
		JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		// put replaces only the timestamp field, and the whole file is rewritten with the tracks
		// as they were saved.
		json.put("timestamp", time);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(json.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	@Test
	public void savedPlaylistLoadsBackWhileFresh() {
		save(playlist(), FILE);
		assertEquals(BROADCAST + "PLAYLIST_SAVED", last().getAction());
		assertEquals(PlaylistStatus.SAVED, Audio20727_PlaylistManager.getStatus(app));

		Intent loaded = load(DAY);
		assertEquals(BROADCAST + "PLAYLIST_LOADED", loaded.getAction());
		Playlist back = loaded.getParcelableExtra(EXTRA + "PLAYLIST");
		assertTrue(back.matches(playlist()));
		assertEquals(1, back.getCurrentIndex());
		assertEquals(RepeatMode.ALL_TRACKS, back.getRepeatMode());
		assertTrue(back.getItem(0).isAsset());
		assertTrue(back.getItem(1).isDownloadable());
		// The status reads SAVED after the save and FRESH after a load within the maximum age.
		assertEquals(PlaylistStatus.FRESH, Audio20727_PlaylistManager.getStatus(app));
	}

	@Test
	public void oldFileIsStaleUnlessTheAgeCheckIsOff() throws Exception {
		save(playlist(), FILE);
		setSavedTime(System.currentTimeMillis() - 25 * 3600000L);
		Intent notLoaded = load(DAY);
		assertEquals(BROADCAST + "PLAYLIST_NOT_LOADED", notLoaded.getAction());
		assertEquals("STALE", notLoaded.getStringExtra(EXTRA + "STATUS"));

		// A maximum age of 0 turns the check off, so the same 25-hour-old file loads.
		assertEquals(BROADCAST + "PLAYLIST_LOADED", load(0).getAction());
	}

	@Test
	public void futureTimestampIsStale() throws Exception {
		save(playlist(), FILE);
		// A timestamp an hour in the future also fails the age check, even though the file's age
		// comes out negative.
		setSavedTime(System.currentTimeMillis() + 3600000L);
		assertEquals("STALE", load(DAY).getStringExtra(EXTRA + "STATUS"));
		assertEquals(PlaylistStatus.STALE, Audio20727_PlaylistManager.getStatus(app));
	}

	@Test
	public void missingFileIsNotFound() {
		Intent notLoaded = load(DAY);
		assertEquals(BROADCAST + "PLAYLIST_NOT_LOADED", notLoaded.getAction());
		assertEquals("NOT_FOUND", notLoaded.getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void cancelledLoadDropsTheFreshPlaylist() {
		save(playlist(), FILE);
		// CANCEL arrives through onStartCommand before the LOAD; the file is present and fresh,
		// yet the load ends as ERROR with CANCELLED_LOADING.
		manager.onStartCommand(new Intent(ACTION + "CANCEL"), 0, 1);
		Intent error = load(DAY);
		assertEquals(BROADCAST + "ERROR", error.getAction());
		assertEquals("CANCELLED_LOADING", error.getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void cancelledSerializerReadsNothing() throws Exception {
		save(playlist(), FILE);
		PlaylistSerializer serializer = new PlaylistSerializer();
		// Setting the state to CANCELLED beforehand makes readFile read nothing, so toPlaylist
		// returns null.
		serializer.state = TaskState.CANCELLED;
		serializer.readFile(app, FILE);
		assertTrue(serializer.isCancelled());
		assertNull(serializer.toPlaylist(app));
	}

	@Test
	public void unreadableFileFailsWithoutThrowing() throws Exception {
		try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), FILE))) {
			out.write("not a playlist".getBytes(StandardCharsets.UTF_8));
		}
		PlaylistSerializer serializer = new PlaylistSerializer();
		// Text that is not JSON marks the serializer failed instead of throwing; through the
		// manager, the same file ends in PLAYLIST_NOT_LOADED.
		serializer.readFile(app, FILE);
		assertTrue(serializer.isFailed());
		assertEquals(BROADCAST + "PLAYLIST_NOT_LOADED", load(DAY).getAction());
	}

	@Test
	public void saveFailureKeepsTheOldFileAndReportsError() {
		File blocked = new File(app.getFilesDir(), "blocked.json");
		// A directory named blocked.json makes the save fail. Afterwards the directory is still in
		// place and no blocked.json.tmp is left behind.
		assertTrue(blocked.mkdirs());
		save(playlist(), "blocked.json");
		Intent error = last();
		assertEquals(BROADCAST + "ERROR", error.getAction());
		assertEquals("ERROR_SAVING", error.getStringExtra(EXTRA + "STATUS"));
		assertTrue(blocked.isDirectory());
		assertFalse(new File(app.getFilesDir(), "blocked.json.tmp").exists());

		// A null playlist also ends in ERROR_SAVING, and the error broadcast still carries a
		// FILENAME.
		save(null, FILE);
		assertEquals("ERROR_SAVING", last().getStringExtra(EXTRA + "STATUS"));
		assertNotNull(last().getStringExtra(EXTRA + "FILENAME"));
	}
}
