/*
 * Exercises AudioService without a screen. Each test gives it a Playlist of bundled assets and
 * sends start commands the way an intent would. Moving the main looper's clock lets tracks finish.
 * Completion and Next are checked against repeat mode and play order, a player error against the
 * error broadcast, and audio focus changes against state and volume. Each 5100 ms step is expected
 * to end one bundled track.
 */
package com.mivorio.dev225140.app214200;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** AudioService's rules: advance on completion and on Next by play order and repeat mode, errors, audio focus. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackRulesTest {
	private AppHost host;
	private AudioService service;

	@Before
	public void setUp() {
		host = new AppHost();
		service = host.service(AudioService.class);
	}

	/** A playlist of the given bundled asset files, handed to the service. */
	private Playlist playlist(RepeatMode repeat, PlayOrder order, String... files) {
		// Titles are Track 0, Track 1 and so on, which the now-playing checks rely on; every entry
		// is typed asset.
		String[] titles = new String[files.length];
		String[] types = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			titles[i] = "Track " + i;
			types[i] = "asset";
		}
		Playlist p = new PlaylistBuilder("Audio20727/playlist_214200_225140_20727", Audio20727.class.getName())
				.setRepeatMode(repeat).setPlayOrder(order).addTracks(files, titles, new String[0], types).build();
		// The playlist is set and applied before any command is sent.
		service.setPlaylist(p);
		service.applyPlaylist();
		return p;
	}

	private Playlist twoTracks(RepeatMode repeat) {
		return playlist(repeat, PlayOrder.SEQUENTIAL, "morning_chime.ogg", "evening_bell.ogg");
	}

	private void send(String action, int index) {
		Intent intent = new Intent(action);
		// A negative index sends no track extra, which is how Next, Previous and Pause are sent.
		if (index >= 0) {
			intent.putExtra(AudioService.EXTRA_TRACK_INDEX, index);
		}
		// Passes start id 1; idle(0) then runs what the command posted without moving the clock.
		service.onStartCommand(intent, 0, 1);
		idle(0);
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private List<Intent> broadcasts(String action) {
		List<Intent> found = new ArrayList<>();
		// Keeps only broadcasts with the given action, in the order they were sent.
		for (Intent intent : shadowOf(host.app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				found.add(intent);
			}
		}
		return found;
	}

	@Test
	public void repeatOffPlaysOnAndStopsAfterTheLastTrack() {
		Playlist p = twoTracks(RepeatMode.OFF);
		send(AudioService.ACTION_PLAY, 0);
		assertEquals(PlaybackState.Playing, service.getState());
		assertEquals("Track 0", service.getNowPlayingText());
		// One 5100 ms step ends track 0 and moves playback to index 1. The next step ends the last
		// track, and with repeat off playback stops with the index left at 1 and position -1.
		idle(5100);
		assertEquals(1, p.getCurrentIndex());
		assertEquals(PlaybackState.Playing, service.getState());
		idle(5100);
		assertEquals(PlaybackState.Stopped, service.getState());
		assertEquals(1, p.getCurrentIndex());
		assertEquals(PlaybackState.Stopped, p.getPlayerState());
		assertEquals(-1, service.getPosition());
	}

	@Test
	public void repeatOneReplaysAndRepeatAllWraps() {
		Playlist p = twoTracks(RepeatMode.ONE_TRACK);
		send(AudioService.ACTION_PLAY, 1);
		idle(5100);
		assertEquals(1, p.getCurrentIndex());
		assertEquals(PlaybackState.Playing, service.getState());
		// There are two track-changed broadcasts: one for the first start and one for the replay
		// of the same index.
		assertEquals(2, broadcasts(AudioService.BROADCAST_TRACK_CHANGED).size());

		// Setting the mode on the service must reach the playlist, so the next completion wraps
		// from 1 to 0.
		service.setRepeatMode(RepeatMode.ALL_TRACKS);
		assertEquals(RepeatMode.ALL_TRACKS, p.getRepeatMode());
		idle(5100);
		assertEquals(0, p.getCurrentIndex());
		assertEquals(PlaybackState.Playing, service.getState());
	}

	@Test
	public void nextAtTheLastTrackStopsWithRepeatOffAndWrapsWithRepeatAll() {
		Playlist p = twoTracks(RepeatMode.OFF);
		send(AudioService.ACTION_PLAY, 1);
		// With repeat off, Next at the last index stops. With ALL_TRACKS it wraps to 0, and
		// Previous from 0 wraps back to 1.
		send(AudioService.ACTION_NEXT, -1);
		assertEquals(PlaybackState.Stopped, service.getState());

		p.setRepeatMode(RepeatMode.ALL_TRACKS);
		send(AudioService.ACTION_PLAY, 1);
		send(AudioService.ACTION_NEXT, -1);
		assertEquals(PlaybackState.Playing, service.getState());
		assertEquals(0, p.getCurrentIndex());
		send(AudioService.ACTION_PREVIOUS, -1);
		assertEquals(1, p.getCurrentIndex());
		assertEquals("Track 1", service.getNowPlayingText());
	}

	@Test
	public void shufflePlaysEveryTrackOnceThenStops() {
		Playlist p = playlist(RepeatMode.OFF, PlayOrder.SHUFFLE, "morning_chime.ogg", "evening_bell.ogg",
				"morning_chime.ogg", "evening_bell.ogg");
		// Shuffling puts the current track first in the play order.
		p.setCurrentIndex(2);
		p.shuffle();
		send(AudioService.ACTION_PLAY, 2);
		HashSet<Integer> played = new HashSet<>();
		for (int i = 0; i < 4; i++) {
			assertEquals(PlaybackState.Playing, service.getState());
			played.add(p.getCurrentIndex());
			idle(5100);
		}
		// Four rounds record four distinct indices, so each of the four entries played once even
		// though two files appear twice; after the fourth, playback stops.
		assertEquals(4, played.size());
		assertEquals(PlaybackState.Stopped, service.getState());
	}

	@Test
	public void aPlayerErrorIsReported() {
		twoTracks(RepeatMode.OFF);
		send(AudioService.ACTION_PLAY, 1);
		assertEquals(PlaybackState.Playing, service.getState());
		// A player error while playing stops the service, and the first error broadcast carries
		// the error string.
		shadowOf(service.playback.player).invokeErrorListener(1, 0);
		idle(0);
		assertEquals(PlaybackState.Stopped, service.getState());
		assertEquals(service.getString(R.string.error_accessing_audio_file), broadcasts(AudioService.BROADCAST_ERROR)
				.get(0).getStringExtra(AudioService.EXTRA_ERROR_MESSAGE));
	}

	@Test
	public void audioFocusLossPausesDucksAndGainResumes() {
		twoTracks(RepeatMode.OFF);
		send(AudioService.ACTION_PLAY, 0);
		ShadowAudioManager audio = shadowOf((AudioManager) host.app.getSystemService(Context.AUDIO_SERVICE));
		// The listener is the one from the last focus request, made when play started.
		AudioManager.OnAudioFocusChangeListener listener = audio.getLastAudioFocusRequest().listener;
		android.media.MediaPlayer player = service.playback.player;

		// A duckable loss keeps playing at 0.1 volume, and gain restores 1.0.
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
		assertEquals(PlaybackState.Playing, service.getState());
		assertEquals(0.1f, shadowOf(player).getLeftVolume(), 0.001f);
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(1.0f, shadowOf(player).getLeftVolume(), 0.001f);

		// A transient loss pauses, and gain resumes.
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertEquals(PlaybackState.Paused, service.getState());
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(PlaybackState.Playing, service.getState());

		// A pause the user asked for is not undone by focus coming back.
		send(AudioService.ACTION_PAUSE, -1);
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals(PlaybackState.Paused, service.getState());
		assertTrue(service.hasTrack());
	}
}
