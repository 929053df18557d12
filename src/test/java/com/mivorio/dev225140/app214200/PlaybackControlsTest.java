/*
 * Drives the Audio20727 playlist screen as a user would and checks that the AudioService and the
 * on-screen controls agree. Each test builds an AppHost and then the activity. It calls settle
 * after every click or menu action so the assertions that follow see the effects. The service
 * comes from the host and is queried alongside the views. The main looper's clock is moved by hand
 * to check the elapsed-time label, the pause blink and the seek bar.
 */
package com.mivorio.dev225140.app214200;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuWrapper;
import com.mivorio.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

/** Through the playlist screen: row tap, Pause, Next/Prev, seek bar, shuffle and repeat boxes and menus. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackControlsTest {
	private StubServer server;
	private AppHost host;
	private Audio20727 activity;

	@Before
	public void setUp() throws Exception {
		// Uses fixed port 8765; tearDown stops the server after each test.
		server = new StubServer().start(8765);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private Audio20727 start() {
		// start() must run before text or click, because both read the host and activity fields it
		// sets.
		host = new AppHost();
		activity = Robolectric.buildActivity(Audio20727.class).setup().get();
		host.settle();
		return activity;
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		// Settling after each click lets the work the click queued run before the caller asserts.
		host.settle();
	}

	@Test
	public void rowTapPlaysAndTheControlsFollow() {
		start();
		AudioService service = host.service(AudioService.class);
		// Row 1 is the second track, whose title and 5000 ms length are checked below.
		shadowOf(activity.getListView()).performItemClick(1);
		host.settle();

		assertEquals(PlaybackState.Playing, service.getState());
		assertEquals("Evening Bell", text(R.id.track_title));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.play).getVisibility());
		SeekBar bar = (SeekBar) activity.findViewById(R.id.seekbar);
		// The bar's maximum is the track length in milliseconds, and the total label shows it as
		// minutes and seconds: 5000 ms gives 0:05.
		assertEquals(5000, bar.getMax());
		assertEquals("0:05", text(R.id.time_total));
		// Moving the clock 2100 ms lets the position label update; 2100 ms of playback shows as
		// 0:02, so the part of a second is dropped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals("0:02", text(R.id.time_current));

		// Dragging seeks the service.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 4000, true);
		// idle runs what the seek queued without moving the clock, so the position is exactly the
		// dragged 4000.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4000, service.getPosition());
		assertEquals("0:04", text(R.id.time_current));

		// Pause: Play shows, the time blinks.
		click(R.id.pause);
		assertEquals(PlaybackState.Paused, service.getState());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
		View time = activity.findViewById(R.id.time_current);
		// The label's visibility is sampled now and compared 500 ms later; a change shows that the
		// paused time blinks.
		int before = time.getVisibility();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertNotEquals(before, time.getVisibility());

		// Play resumes where it was; Prev goes back a track.
		click(R.id.play);
		assertEquals(PlaybackState.Playing, service.getState());
		assertEquals(View.VISIBLE, time.getVisibility());
		// The check is at least 4000 rather than equal, since playback can move on after resuming
		// at the paused position.
		assertTrue(service.getPosition() >= 4000);
		// From index 1, Prev moves to index 0.
		click(R.id.prev);
		assertEquals("Morning Chime", text(R.id.track_title));
		assertEquals(0, activity.playlist.getCurrentIndex());

		// Stop from the options menu.
		activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.stop, 0);
		host.settle();
		assertEquals(PlaybackState.Stopped, service.getState());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
	}

	@Test
	public void prevAndNextMoveTheSelectionWhileNothingPlays() {
		start();
		// With nothing playing, the first Next lands on 0. Each step only moves the selection, and
		// the final check shows playback never started.
		click(R.id.next);
		assertEquals(0, activity.playlist.getCurrentIndex());
		click(R.id.next);
		assertEquals(1, activity.playlist.getCurrentIndex());
		click(R.id.prev);
		assertEquals(0, activity.playlist.getCurrentIndex());
		assertEquals(PlaybackState.Stopped, host.service(AudioService.class).getState());
	}

	@Test
	public void aTrackThePlayerCannotOpenShowsTheError() throws IOException {
		start();
		// Registers an IOException for the first row's asset as a player data source, so opening
		// that track fails.
		ShadowMediaPlayer.addException(DataSource.toDataSource(activity.getAssets()
				.openFd("Audio20727/playlist_214200_225140_20727/morning_chime.ogg")), new IOException("bad file"));
		shadowOf(activity.getListView()).performItemClick(0);
		host.settle();
		// The failure leaves the service stopped and shows the error string where the title would
		// be.
		assertEquals(PlaybackState.Stopped, host.service(AudioService.class).getState());
		assertEquals(activity.getString(R.string.error_accessing_audio_file), text(R.id.track_title));
	}

	@Test
	public void shuffleAndRepeatBoxesCyclePersistAndReachThePlayer() {
		start();
		AudioService service = host.service(AudioService.class);
		// The preferences file is opened by name to check what the activity stores for both modes.
		SharedPreferences prefs = activity.getSharedPreferences("com.mivorio.dev225140.app214200.AudioActivity", 0);

		// Each click on the repeat box steps the mode from OFF to ONE_TRACK, then ALL_TRACKS, then
		// back to OFF, checked after the first, second and third clicks.
		click(R.id.indicator_repeat_box);
		assertEquals("Repeating current song.", ShadowToast.getTextOfLatestToast());
		assertEquals(RepeatMode.ONE_TRACK, service.getRepeatMode());
		assertEquals("ONE_TRACK", prefs.getString(Audio20727.REPEAT_MODE_KEY, null));
		// The repeat icon's drawable resource must follow the mode too.
		assertEquals(R.drawable.ic_indicator_repeat_one,
				shadowOf(((android.widget.ImageView) activity.findViewById(R.id.indicator_repeat)).getDrawable()).getCreatedFromResId());
		click(R.id.indicator_repeat_box);
		assertEquals(RepeatMode.ALL_TRACKS, activity.playlist.getRepeatMode());
		click(R.id.indicator_repeat_box);
		assertEquals(RepeatMode.OFF, service.getRepeatMode());

		click(R.id.indicator_shuffle_box);
		assertEquals("Shuffle is on.", ShadowToast.getTextOfLatestToast());
		assertEquals(PlayOrder.SHUFFLE, service.getPlayOrder());
		assertEquals("SHUFFLE", prefs.getString(Audio20727.PLAYLIST_MODE_KEY, null));

		// The submenus check the current modes; choosing one applies it.
		Window window = activity.getWindow();
		// Menu items are fired by id, and these choices replace the modes set by the boxes above.
		window.performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.repeat_mode_all, 0);
		window.performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, R.id.shuffle_mode_off, 0);
		assertEquals(RepeatMode.ALL_TRACKS, service.getRepeatMode());
		assertEquals(PlayOrder.SEQUENTIAL, activity.playlist.getPlayOrder());
		// A fresh menu is inflated and prepared, so its checked state comes only from
		// onPrepareOptionsMenu.
		com.actionbarsherlock.view.Menu menu = new MenuWrapper(new com.android.internal.view.menu.MenuBuilder(activity));
		activity.getSupportMenuInflater().inflate(R.menu.audio_list_options_menu, menu);
		activity.onPrepareOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.repeat_mode_all).isChecked());
		assertTrue(menu.findItem(R.id.shuffle_mode_off).isChecked());

		// A new screen starts with the kept modes.
		activity.finish();
		Audio20727 again = Robolectric.buildActivity(Audio20727.class).setup().get();
		host.settle();
		assertEquals(RepeatMode.ALL_TRACKS, again.playlist.getRepeatMode());
		assertEquals(PlayOrder.SEQUENTIAL, again.playlist.getPlayOrder());
	}
}
