package com.mivorio.dev225140.app214200;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Window;
import android.widget.ListAdapter;

import com.actionbarsherlock.view.MenuItem;
import com.mivorio.stubs.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Through the real Audio20727: the bundled playlist's feed entry is expanded in the background by
 * Audio20727_PlaylistManager and saved; a restart or a start within a day lists it from the file; Refresh fetches
 * the feed again; a stale file is expanded again; a feed that can't be fetched ends in ERROR_EXPANDING and saves
 * nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelExpandTest {
	StubServer server;
	AppHost host;

	@Before
	public void setUp() throws Exception {
		server = new StubServer().start(8765);
		host = new AppHost();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	ActivityController<Audio20727> start() {
		ActivityController<Audio20727> controller = Robolectric.buildActivity(Audio20727.class).setup();
		host.settle();
		return controller;
	}

	void finish(ActivityController<Audio20727> controller) {
		controller.pause().stop().destroy();
		host.settle();
	}

	static List<String> titles(Audio20727 activity) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = activity.getListAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			titles.add(((AudioItem) adapter.getItem(i)).getTitle());
		}
		return titles;
	}

	@Test
	public void feedIsExpandedSavedReloadedAndRefreshed() throws Exception {
		ActivityController<Audio20727> first = start();
		List<String> rows = titles(first.get());
		assertTrue(rows.toString(), rows.contains("Episode 1") && rows.contains("Episode 2") && rows.contains("Morning Chime"));
		File file = new File(first.get().getFilesDir(), "Audio20727_playlist.json");
		assertTrue(file.isFile());
		assertEquals(1, server.requestCount("/feed.xml"));

		// stopped and restarted: onRestart loads the saved playlist
		first.pause().stop();
		host.settle();
		host.shadowApp.clearBroadcastIntents();
		first.restart().start().resume();
		host.settle();
		assertTrue(host.shadowApp.getBroadcastIntents().stream().anyMatch(i -> i.getAction().endsWith("PLAYLIST_LOADED")));
		assertEquals(1, server.requestCount("/feed.xml"));
		finish(first);

		// within a day: listed from the file, the feed is not fetched
		ActivityController<Audio20727> second = start();
		assertEquals(rows, titles(second.get()));
		assertEquals(1, server.requestCount("/feed.xml"));

		// Refresh: fetched again, with the episode added meanwhile
		server.addEpisode("Episode 3", "The third episode", "", "episode3.mp3");
		assertTrue(second.get().getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.refresh, 0));
		host.settle();
		assertTrue(titles(second.get()).contains("Episode 3"));
		assertEquals(2, server.requestCount("/feed.xml"));
		finish(second);

		// a file older than a day is stale: expanded again
		JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		json.put("timestamp", System.currentTimeMillis() - 25 * 3600000L);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(json.toString().getBytes(StandardCharsets.UTF_8));
		}
		ActivityController<Audio20727> third = start();
		assertTrue(titles(third.get()).contains("Episode 3"));
		assertEquals(3, server.requestCount("/feed.xml"));
	}

	@Test
	public void feedThatCannotBeFetchedSavesNothingUntilTheHostAnswers() throws Exception {
		server.stop();
		ActivityController<Audio20727> controller = start();
		Audio20727 activity = controller.get();
		assertEquals(PlaylistStatus.ERROR_EXPANDING, Audio20727_PlaylistManager.getStatus(activity));
		assertFalse(new File(activity.getFilesDir(), "Audio20727_playlist.json").exists());
		Field refreshItem = Audio20727.class.getDeclaredField("refreshItem");
		refreshItem.setAccessible(true);
		assertNull(((MenuItem) refreshItem.get(activity)).getActionView());

		server.start(8765);
		assertTrue(activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.refresh, 0));
		host.settle();
		assertTrue(titles(activity).contains("Episode 1"));
		assertTrue(new File(activity.getFilesDir(), "Audio20727_playlist.json").isFile());
	}
}
