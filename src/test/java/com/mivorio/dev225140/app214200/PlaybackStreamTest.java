/*
 * Checks how AudioService plays streams and remote tracks served by a stub HTTP server. A playlist
 * file is fetched and resolved to a stream URL. A player error leads to one replay or a status
 * check, and retries after an unresolvable entry are paced by the active network type. Background
 * work is awaited with await, which alternates waiting for background tasks with running the main
 * looper. Server request counts show how often each URL was fetched, and the player's data source
 * shows what it was given.
 */
package com.mivorio.dev225140.app214200;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.mivorio.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** A live stream resolved from its playlist file, retries by network type, the status check after an error, the fallback. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackStreamTest {
	private StubServer server;
	private AppHost host;
	private AudioService service;

	@Before
	public void setUp() throws Exception {
		server = new StubServer().start();
		host = new AppHost();
		service = host.service(AudioService.class);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void network(int type) {
		// Marks a connected network of the given type as active, which sets the retry delay and
		// limit used below.
		ConnectivityManager cm = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
				true, NetworkInfo.State.CONNECTED));
	}

	/** Lets background tasks answer and the main looper run (the clock moves on by step ms a round) until done. */
	private static void await(BooleanSupplier done, long stepMillis) {
		// Runs at most 100 rounds. Each round waits for background tasks, then moves the clock
		// stepMillis so that posted results and delayed retries can run; a step of 0 only runs
		// what is already due.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			AppHost.waitForBackground();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
		}
		// Fails the test if the condition never became true within the rounds.
		assertTrue(done.getAsBoolean());
	}

	private boolean playing() {
		return service.getState() == PlaybackState.Playing;
	}

	private void playStream(String url) {
		// Builds a one-entry playlist typed stream, applied before the play command.
		Playlist p = new PlaylistBuilder("Audio20727/test", Audio20727.class.getName())
				.addTracks(new String[] { url }, new String[] { "Radio" }, new String[0], new String[] { "stream" }).build();
		service.setPlaylist(p);
		service.applyPlaylist();
		service.onStartCommand(new Intent(AudioService.ACTION_PLAY).putExtra(AudioService.EXTRA_TRACK_INDEX, 0), 0, 1);
	}

	private MediaPlayer player() {
		return service.playback.player;
	}

	private void addPlaylistFile(String name, String text) {
		// Served with a PLS content type so the service treats it as a playlist file.
		server.addFile(name, text.getBytes(StandardCharsets.UTF_8), "audio/x-scpls");
	}

	@Test
	public void theBundledStreamPlaysItsPrimaryAndAnErrorIsCheckedAgainstTheStatus() {
		Audio20727 activity = Robolectric.buildActivity(Audio20727.class).setup().get();
		host.settle();
		// Row 2 is the bundled stream; its playlist file is fetched once and resolved to /stream.
		shadowOf(activity.getListView()).performItemClick(2);
		host.settle();
		await(this::playing, 100);
		assertEquals(server.url("/stream"), service.getCurrentItem().getUri());
		assertEquals(1, server.requestCount("/stream.pls"));
		assertTrue(service.isStreaming());
		TextView title = (TextView) activity.findViewById(R.id.track_title);
		assertEquals("Loopback Radio", title.getText().toString());

		// Online: the stream is played again once.
		shadowOf(player()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		await(() -> service.reported && playing(), 50);
		assertEquals(DataSource.toDataSource(server.url("/stream")), shadowOf(player()).getDataSource());

		// Offline: the status check says so.
		server.setOnline(false);
		shadowOf(player()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		await(() -> service.getState() == PlaybackState.Stopped, 50);
		assertEquals(activity.getString(R.string.shoutcast_stream_offline), title.getText().toString());
	}

	@Test
	public void aSecondErrorAfterTheRetryIsReported() {
		playStream(server.url("/stream.pls"));
		await(this::playing, 100);
		shadowOf(player()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		await(() -> service.reported && playing(), 50);
		// A second error after the one replay is not retried. It stops playback and is broadcast
		// with the generic error string.
		shadowOf(player()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		await(() -> service.getState() == PlaybackState.Stopped, 50);
		Intent error = shadowOf(host.app).getBroadcastIntents().stream()
				.filter(i -> AudioService.BROADCAST_ERROR.equals(i.getAction())).findFirst().get();
		assertEquals(service.getString(R.string.error_accessing_audio_file),
				error.getStringExtra(AudioService.EXTRA_ERROR_MESSAGE));
	}

	@Test
	public void anUnspecifiedPrimaryKeepsTheAlternateAndRetriesAfterTheWifiDelay() {
		network(ConnectivityManager.TYPE_WIFI);
		// Entry 1 is the literal unspecified and entry 2 a real URL. The second entry becomes the
		// current item and one retry is counted.
		addPlaylistFile("alt.pls", "[playlist]\nNumberOfEntries=2\nFile1=unspecified\nFile2=" + server.url("/stream2") + "\n");
		playStream(server.url("/files/alt.pls"));
		await(() -> service.retryAttempts == 1, 0);
		assertEquals(server.url("/stream2"), service.getCurrentItem().getUri());
		// The clock moves to 100 ms short of the Wi-Fi delay and then 200 ms more, so playback
		// must start between the two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AudioService.WIFI_RETRY_MS - 100));
		assertFalse(playing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(playing());
		assertEquals(DataSource.toDataSource(server.url("/stream2")), shadowOf(player()).getDataSource());
	}

	@Test
	public void retriesStopAtTheMobileMaximumAndAreReported() {
		network(ConnectivityManager.TYPE_MOBILE);
		// with no item yet, a playlist file with no URL is counted but has nothing to replay
		new UrlResolveCallback(service).onUrlsResolved("unspecified", null);
		assertEquals(1, service.retryAttempts);
		addPlaylistFile("none.pls", "[playlist]\nNumberOfEntries=1\nFile1=unspecified\n");
		playStream(server.url("/files/none.pls"));
		// Each round moves a tenth of the mobile delay, so about ten rounds pass per retry; the
		// file is fetched once per attempt, up to the maximum.
		await(() -> service.getState() == PlaybackState.Stopped, AudioService.MOBILE_RETRY_MS / 10);
		assertEquals(AudioService.MOBILE_MAX_ATTEMPTS, server.requestCount("/files/none.pls"));
		assertEquals(AudioService.MOBILE_MAX_ATTEMPTS, service.retryAttempts);
		// Twice the mobile timeout later the request count is unchanged, so no retry was still
		// pending.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AudioService.MOBILE_TIMEOUT_MS * 2));
		AppHost.waitForBackground();
		assertEquals(AudioService.MOBILE_MAX_ATTEMPTS, server.requestCount("/files/none.pls"));
	}

	@Test
	public void anUnreachablePrimaryFallsBackToTheAlternateStream() {
		server.setOnline(false);
		// The primary stream cannot be reached, so /stream is tried once and the fallback /stream2
		// is played.
		playStream(server.url("/stream.pls"));
		await(this::playing, 100);
		assertEquals(1, server.requestCount("/stream"));
		assertEquals(server.url("/stream2"), service.fallbackStream.getUrl());
		assertEquals(DataSource.toDataSource(server.url("/stream2")), shadowOf(player()).getDataSource());
	}

	@Test
	public void aRemoteTrackIsResolvedBeforeItPlays() {
		Playlist p = new PlaylistBuilder("Audio20727/test", Audio20727.class.getName())
				.addTracks(new String[] { server.url("/files/track.mp3") }, new String[] { "Track" }, new String[0],
						new String[] { "remote" }).build();
		service.setPlaylist(p);
		service.onStartCommand(new Intent(AudioService.ACTION_PLAY).putExtra(AudioService.EXTRA_TRACK_INDEX, 0), 0, 1);
		// A remote track stays in Preparing until its URL has been fetched in the background,
		// which takes one request.
		assertEquals(PlaybackState.Preparing, service.getState());
		await(this::playing, 100);
		assertEquals(1, server.requestCount("/files/track.mp3"));
		assertTrue(service.isStreaming());
	}

	@Test
	public void aCachedTrackPlaysFromItsFileAndItsCacheEntryFollows() {
		String url = server.url("/files/track.mp3");
		AudioCacheService cache = host.service(AudioCacheService.class);
		// Once the cache service has been fetched through the host, AudioService reports itself
		// bound.
		assertTrue(service.bound);
		cache.download(url, false, false);
		// Allows up to 50 settles for the download to finish.
		for (int i = 0; i < 50 && !cache.isCached(url); i++) {
			host.settle();
		}
		Playlist p = new PlaylistBuilder("Audio20727/test", Audio20727.class.getName())
				.addTracks(new String[] { url }, new String[] { "Track" }, new String[0], new String[] { "remote" }).build();
		service.setPlaylist(p);
		service.onStartCommand(new Intent(AudioService.ACTION_PLAY).putExtra(AudioService.EXTRA_TRACK_INDEX, 0), 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		// One idle is enough because the cached file needs no network. The player gets the cache
		// path, and the only request is the download. The cache state follows playback to PLAYING
		// and, after a Pause with start id 2, to PAUSED.
		assertTrue(playing());
		assertFalse(service.isStreaming());
		assertEquals(DataSource.toDataSource(cache.getPath(url)), shadowOf(player()).getDataSource());
		assertEquals(1, server.requestCount("/files/track.mp3"));
		assertEquals(CacheState.PLAYING, cache.getState(url));
		service.onStartCommand(new Intent(AudioService.ACTION_PAUSE), 0, 2);
		assertEquals(CacheState.PAUSED, cache.getState(url));
	}
}
