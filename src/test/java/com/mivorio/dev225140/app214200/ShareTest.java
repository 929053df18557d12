/*
 * Checks the text of the ACTION_SEND intents the playlist screen sends when a track is shared,
 * from the context menu, the options menu and the action bar's share provider. Each test starts a
 * StubServer on port 8765 before the activity is built and stops it afterwards. Context-menu
 * shares go through shareFromContextMenu, and the action bar's intent is read back out of its
 * chooser model by reflection. Every expected string begins with the listening_to resource and a
 * space.
 */
package com.mivorio.dev225140.app214200;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Window;
import android.widget.TextView;

import com.mivorio.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.lang.reflect.Method;

/** Share what is playing, from the context menu and the options menu's share action. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	private StubServer server;
	private AppHost host;
	private Audio20727 activity;

	@Before
	public void setUp() throws Exception {
		// Started before the activity is built; tearDown stops it, which frees the port for the
		// next test.
		server = new StubServer().start(8765);
		host = new AppHost();
		activity = Robolectric.buildActivity(Audio20727.class).setup().get();
		host.settle();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String shareFromContextMenu(int position) {
		// The item id is the playlist position, so sharing item i gives item i's text, as the
		// first test relies on.
		RoboMenuItem item = new RoboMenuItem(position);
		item.setGroupId(Audio20727.SHARE_CONTEXT_MENU_GROUP_ID);
		activity.onContextItemSelected(item);
		// getNextStartedActivity consumes the intent it returns, so each call sees only the share
		// just triggered.
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("text/plain", sent.getType());
		return sent.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void sharingATrackNamesIt() {
		// an asset names its title; the live stream adds its URL
		for (int i = 0; i < activity.playlist.size(); i++) {
			AudioItem item = activity.playlist.getItem(i);
			if (item.isAsset() || item.isLiveStream()) {
				// For a live stream titled T at URI u the expected text is listening_to, " T ",
				// then u; an asset stops after its title.
				String expected = activity.getString(R.string.listening_to) + " " + item.getTitle()
						+ (item.isLiveStream() ? " " + item.getUri() : "");
				assertEquals(expected, shareFromContextMenu(i));
			}
		}
	}

	@Test
	public void tagsOfTheTrackGoInBrackets() {
		// Starts from item 0's fields so that only album, year and artist change.
		AudioItemBuilder builder = new AudioItemBuilder(activity.playlist.getItem(0));
		builder.album = "Chimes";
		builder.year = "2012";
		// An empty artist is left out of the brackets, so album and year alone give " (Chimes,
		// 2012)".
		builder.artist = "";
		// Assigning the field directly makes the context menu read this one-track list, where
		// position 0 is the new track.
		activity.playlist = new PlaylistBuilder(activity).tracks(java.util.Collections.singletonList(builder.build())).build();
		assertEquals(activity.getString(R.string.listening_to) + " " + builder.title + " (Chimes, 2012)",
				shareFromContextMenu(0));
	}

	@Test
	public void anItemWithNothingToNameSharesTheAppName() {
		// An item from a fresh builder carries nothing to name, and the share text falls back to
		// the app_name string.
		activity.playlist = new PlaylistBuilder(activity).tracks(java.util.Collections.singletonList(new AudioItemBuilder().build())).build();
		assertEquals(activity.getString(R.string.listening_to) + " " + activity.getString(R.string.app_name),
				shareFromContextMenu(0));
	}

	@Test
	public void optionsShareActionSendsWhatIsPlaying() {
		activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.share, 0);
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		// Only the prefix is checked, because what follows depends on the current item.
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith(activity.getString(R.string.listening_to) + " "));
	}

	/** The text of the intent the action bar's share provider holds (ABS keeps it in its package-private ActivityChooserModel). */
	private String actionBarShareText() throws Exception {
		// Runs the queued main-looper tasks first, so a pending update of the share intent is
		// applied before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		// setAccessible is needed because the declaring class is package-private, even though get
		// itself is public.
		Method get = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel").getMethod("get", Context.class, String.class);
		get.setAccessible(true);
		// get is static, hence the null receiver; the history file name selects the model.
		Object model = get.invoke(null, activity, "share_history.xml");
		Method getIntent = model.getClass().getMethod("getIntent");
		getIntent.setAccessible(true);
		return ((Intent) getIntent.invoke(model)).getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void actionBarShareFollowsWhatIsPlaying() throws Exception {
		String listeningTo = activity.getString(R.string.listening_to) + " ";
		// Before anything is played, the share text names the app.
		assertEquals(listeningTo + activity.getString(R.string.app_name), actionBarShareText());
		// Clicking row 1 makes it the current item, whose title is "Evening Bell".
		shadowOf(activity.getListView()).performItemClick(1);
		host.settle();
		assertEquals(listeningTo + "Evening Bell", actionBarShareText());
		// next moves to a live stream, so the expected text is the on-screen title followed by a
		// space and the stream's URI.
		activity.findViewById(R.id.next).performClick();
		host.settle();
		AudioItem next = host.service(AudioService.class).getCurrentItem();
		assertTrue(next.isLiveStream());
		assertEquals(listeningTo + ((TextView) activity.findViewById(R.id.track_title)).getText() + " " + next.getUri(),
				actionBarShareText());
	}
}
