/*
 * Drives the three generated playlist-manager IntentServices directly. handle uses reflection to
 * call onHandleIntent, so each action runs to completion on the test thread, and broadcasts reads
 * back the app's sent broadcasts as short "action[:status]" strings. expandSaveLoad runs one fixed
 * sequence on a single manager: an expand with save, a load, then a CANCEL followed by a second
 * expand, and it checks the ordered broadcast list. A StubServer on port 8765 serves the feed that
 * the bundled arrays expand to.
 */
package com.mivorio.dev225140.app214200;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;

import com.mivorio.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Audio20728_PlaylistManager and Audio20729_PlaylistManager answer their own EXPAND, SAVE, LOAD and CANCEL
 * actions (the bundled arrays, with the feed served by the stubs/ server); all three managers report a saved
 * file that holds no playlist as ERROR_LOADING.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelManagersTest {
	static final String P = "com.mivorio.dev225140.app214200.";
	/**
	 * Extra keys share one prefix for every manager, while action and broadcast names carry each
	 * manager's own name.
	 */
	static final String EXTRA = P + "PlaylistManager.extra.";
	Application app;
	StubServer server;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = new StubServer().start(8765);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * onHandleIntent is protected on IntentService, so it is looked up there and made accessible.
	 * Anything it throws comes back wrapped in InvocationTargetException.
	 */
	static void handle(IntentService service, Intent intent) throws Exception {
		Method m = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		m.setAccessible(true);
		m.invoke(service, intent);
	}

	List<String> broadcasts(String prefix) {
		List<String> actions = new ArrayList<String>();
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			// Strips the prefix and appends ":STATUS" when that extra is present; for example,
			// ERROR with CANCELLED_EXPANDING becomes "ERROR:CANCELLED_EXPANDING".
			actions.add(i.getAction().substring(prefix.length()) + (i.hasExtra(EXTRA + "STATUS") ? ":" + i.getStringExtra(EXTRA + "STATUS") : ""));
		}
		return actions;
	}

	Intent expand(String name, String file) {
		// The playlist sent for expanding has no tracks, only a path, ONE_TRACK repeat and an
		// owner. The later repeat-mode check shows that expanding keeps these settings while
		// filling tracks from the four resource arrays.
		Playlist empty = new PlaylistBuilder(app).setPath("Audio20727/playlist_214200_225140_20727")
				.setRepeatMode(RepeatMode.ONE_TRACK).setOwner(Audio20727.class.getName()).build();
		Intent intent = new Intent(P + name + ".PlaylistManager.action.EXPAND");
		intent.putExtra(EXTRA + "PLAYLIST", empty);
		intent.putExtra(EXTRA + "FILES_RES_ID", R.array.Audio20727_track_files);
		intent.putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio20727_track_titles);
		intent.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio20727_track_descriptions);
		intent.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio20727_track_types);
		intent.putExtra(EXTRA + "FILENAME", file);
		intent.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
		return intent;
	}

	Intent load(String name, String file) {
		Intent intent = new Intent(P + name + ".PlaylistManager.action.LOAD");
		intent.putExtra(EXTRA + "FILENAME", file);
		return intent;
	}

	void expandSaveLoad(IntentService manager, String name) throws Exception {
		String file = name + "_test.json";
		handle(manager, expand(name, file));
		// Index 0 is PLAYLIST_EXPANDED. Because SAVE_AFTER_EXPANDING is set, index 1 is
		// PLAYLIST_SAVED, so the load's PLAYLIST_LOADED lands at index 2.
		Intent expanded = shadowOf(app).getBroadcastIntents().get(0);
		Playlist playlist = expanded.getParcelableExtra(EXTRA + "PLAYLIST");
		assertTrue(playlist.indexOfUri(server.url("/files/episode2.mp3")) >= 0);
		assertEquals(RepeatMode.ONE_TRACK, playlist.getRepeatMode());
		assertTrue(new File(app.getFilesDir(), file).isFile());

		handle(manager, load(name, file));
		Intent loaded = shadowOf(app).getBroadcastIntents().get(2);
		assertTrue(playlist.matches(loaded.getParcelableExtra(EXTRA + "PLAYLIST")));
		// Still a single feed request: the load reads the saved file and fetches nothing.
		assertEquals(1, server.requestCount("/feed.xml"));

		// CANCEL goes through onStartCommand rather than onHandleIntent, and the expand handled
		// after it ends as ERROR with CANCELLED_EXPANDING instead of expanding again.
		manager.onStartCommand(new Intent(P + name + ".PlaylistManager.action.CANCEL"), 0, 9);
		handle(manager, expand(name, file));
		String prefix = P + name + ".PlaylistManager.broadcast.";
		List<String> sent = broadcasts(prefix);
		assertEquals("[PLAYLIST_EXPANDED, PLAYLIST_SAVED, PLAYLIST_LOADED, ERROR:CANCELLED_EXPANDING]", sent.toString());
	}

	@Test
	public void aFileThatHoldsNoPlaylistEndsTheLoadInErrorLoading() throws Exception {
		// Each manager is built through Robolectric so that it has a created service context for
		// reading the files directory.
		IntentService[] managers = { Robolectric.buildService(Audio20727_PlaylistManager.class).create().get(),
				Robolectric.buildService(Audio20728_PlaylistManager.class).create().get(),
				Robolectric.buildService(Audio20729_PlaylistManager.class).create().get() };
		String[] names = { "Audio20727", "Audio20728", "Audio20729" };
		for (int i = 0; i < 3; i++) {
			Files.write(new File(app.getFilesDir(), names[i] + "_broken.json").toPath(), "not a playlist".getBytes());
			// Broadcasts are cleared before each manager so the list holds only that manager's
			// load result.
			shadowOf(app).clearBroadcastIntents();
			handle(managers[i], load(names[i], names[i] + "_broken.json"));
			assertEquals("[PLAYLIST_NOT_LOADED:ERROR_LOADING]", broadcasts(P + names[i] + ".PlaylistManager.broadcast.").toString());
		}
		// After a failed load, none of the three managers reports itself active.
		assertFalse(Audio20727_PlaylistManager.isActive(app));
		assertFalse(Audio20728_PlaylistManager.isActive(app));
		assertFalse(Audio20729_PlaylistManager.isActive(app));
	}

	@Test
	public void audio20728ManagerExpandsSavesLoadsAndCancels() throws Exception {
		Audio20728_PlaylistManager manager = Robolectric.buildService(Audio20728_PlaylistManager.class).create().get();
		expandSaveLoad(manager, "Audio20728");
		// The status left behind is that of the last action, the cancelled expand.
		assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audio20728_PlaylistManager.getStatus(app));
	}

	@Test
	public void audio20729ManagerExpandsSavesLoadsAndCancels() throws Exception {
		Audio20729_PlaylistManager manager = Robolectric.buildService(Audio20729_PlaylistManager.class).create().get();
		expandSaveLoad(manager, "Audio20729");
		assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audio20729_PlaylistManager.getStatus(app));
	}
}
