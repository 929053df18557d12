/*
 * Tests AudioCacheService by sending it the intents the app sends and waiting for the broadcasts
 * it answers with. The cases cover download, a repeat request answered from the cache, a forced
 * re-download, delete, an HTML answer, having no network, cancelling, and saving and reloading the
 * cache map across instances and files. Each test gets its own stub server holding one audio file,
 * which is stopped afterwards. The last test starts the real Audio20727 in AppHost to check that
 * the screen binds the cache while started.
 */
package com.mivorio.dev225140.app214200;

import static com.mivorio.dev225140.app214200.CacheTestSupport.X;
import static com.mivorio.dev225140.app214200.CacheTestSupport.intent;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.mivorio.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

/** The offline cache, driven by the intents the app sends to AudioCacheService. */
@RunWith(RobolectricTestRunner.class)
public class CacheServiceTest {
	/**
	 * Drives the service: start, await and runStarted run it, and shadowApp records its broadcasts
	 * and started services.
	 */
	private final CacheTestSupport os = new CacheTestSupport();
	private StubServer stub;
	/**
	 * The exact bytes the stub serves; the cached file must equal them byte for byte.
	 */
	private final byte[] track = StubServer.mp3(1000);
	private String url;

	@Before
	public void setUp() {
		stub = CacheTestSupport.startStub();
		stub.addFile("cached.mp3", track, "audio/mpeg");
		url = stub.url("/files/cached.mp3");
	}

	@After
	public void tearDown() {
		// The null check lets tearDown run even if setUp failed before the stub was assigned.
		if (stub != null) stub.stop();
	}

	/**
	 * Each caller gets a service whose url is already DOWNLOADED, because this waits for that
	 * broadcast before returning.
	 */
	private AudioCacheService download() {
		AudioCacheService service = os.start(AudioCacheService.class,
				intent("AudioCache.action.DOWNLOAD", url).putExtra(X + "extra.AUTOPLAY", true));
		os.await("AudioCache.broadcast.DOWNLOADED");
		return service;
	}

	@Test
	public void downloadCachesTheFileThenAnswersAlreadyInCache() throws Exception {
		AudioCacheService service = download();

		File file = new File(service.getPath(url));
		assertTrue(file.getPath().startsWith(service.getName()));
		assertArrayEquals(track, Files.readAllBytes(file.toPath()));
		assertEquals(CacheState.DOWNLOADED, service.getItem(url).getState());
		assertTrue(service.getItem(url).isCached());
		// The service's first broadcast for a download is a status change, ahead of its other
		// answers.
		assertEquals(X + "AudioCache.broadcast.STATUS_CHANGE", os.shadowApp.getBroadcastIntents().get(0).getAction());

		// Earlier broadcasts are cleared before a new request, so the answer awaited next comes
		// from that request.
		os.shadowApp.clearBroadcastIntents();
		os.start(AudioCacheService.class, intent("AudioCache.action.DOWNLOAD", url));
		Intent answer = os.await("AudioCache.broadcast.ALREADY_IN_CACHE");
		assertEquals(file.getPath(), answer.getStringExtra(X + "extra.TO_PATH"));
		assertEquals(CacheState.READY, service.getState(url));
		// One request on the stub proves the repeat DOWNLOAD was answered from the cache without a
		// second fetch.
		assertEquals(1, stub.requestCount("/files/cached.mp3"));

		// a forced download fetches the file again and replaces the cached copy
		byte[] newer = StubServer.mp3(1200);
		stub.addFile("cached.mp3", newer, "audio/mpeg");
		os.shadowApp.clearBroadcastIntents();
		os.start(AudioCacheService.class, intent("AudioCache.action.DOWNLOAD", url).putExtra(X + "extra.OVERWRITE", true));
		os.await("AudioCache.broadcast.DOWNLOADED");
		assertArrayEquals(newer, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void deleteRemovesTheFileAndResetsTheItem() {
		AudioCacheService service = download();
		File file = new File(service.getPath(url));

		os.start(AudioCacheService.class, intent("AudioCache.action.DELETE", url));
		os.await("AudioCache.broadcast.DELETED");

		assertFalse(file.exists());
		assertFalse(service.isCached(url));
		assertEquals(CacheState.READY, service.getState(url));
	}

	@Test
	public void htmlAnswerIsRefusedAndLeavesNoFile() {
		stub.addFile("page.html", "<html>not audio</html>".getBytes(), "text/html; charset=UTF-8");
		String page = stub.url("/files/page.html");
		AudioCacheService service = os.start(AudioCacheService.class, intent("AudioCache.action.DOWNLOAD", page));

		Intent error = os.await("AudioCache.broadcast.ERROR");
		// The ERROR broadcast's FILE extra carries the refused content type, so the reason can be
		// checked.
		assertTrue(error.getStringExtra(X + "extra.FILE").contains("text/html"));
		assertEquals(CacheState.ERROR, service.getState(page));
		assertFalse(service.isCached(page));
		assertFalse(new File(service.getPath(page)).exists());
	}

	@Test
	public void withoutANetworkNothingIsDownloaded() {
		// A null active network makes the device look offline: download returns false, the state
		// stays NONE and no service is started.
		org.robolectric.Shadows.shadowOf((ConnectivityManager) os.app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		AudioCacheService service = os.start(AudioCacheService.class, intent("AudioCache.action.DOWNLOAD", url));
		assertFalse(service.download(url, false, false));
		assertEquals(CacheState.NONE, service.getState(url));
		assertNull(os.shadowApp.getNextStartedService());
	}

	@Test
	public void cancelStopsASlowDownload() {
		// A slow stub keeps the download in DOWNLOADING long enough for cancelDownload to catch
		// it.
		stub.setSlow(true);
		AudioCacheService service = os.start(AudioCacheService.class, intent("AudioCache.action.DOWNLOAD", url));
		os.await("AudioCache.broadcast.DOWNLOADING");
		assertEquals(CacheState.DOWNLOADING, service.getState(url));

		service.cancelDownload(url);
		// The cancel is confirmed by the downloader's own broadcast, not an AudioCache one.
		os.await("FileDownloader.broadcast.CANCELLED");
		assertEquals(CacheState.CANCELLED, service.getState(url));
		assertFalse(service.isCached(url));
	}

	@Test
	public void mapSavedOnDestroyIsLoadedByTheNextInstance() {
		// As CacheServiceConnection does on bind: the activity's cache file is loaded first.
		AudioCacheService first = os.start(AudioCacheService.class,
				new Intent(X + "AudioCache.action.LOAD_CACHE").putExtra(X + "extra.FILENAME", "Audio20727_cache.dat"));
		os.await("AudioCache.broadcast.LOADED");
		os.shadowApp.clearBroadcastIntents();
		download();
		String path = first.getPath(url);
		first.setPosition(url, 1234);

		// Removing the controller before destroying it makes the next start build a new instance,
		// as the assertion that next differs from first shows; runStarted then runs whatever
		// onDestroy started to save the map.
		os.running.remove(AudioCacheService.class).destroy();
		os.runStarted();
		// The cache file is written in the background, so it is polled for instead of checked
		// once.
		assertTrue(waitFor(app().getFileStreamPath("Audio20727_cache.dat")));

		os.shadowApp.clearBroadcastIntents();
		AudioCacheService next = os.start(AudioCacheService.class,
				new Intent(X + "AudioCache.action.LOAD_CACHE").putExtra(X + "extra.FILENAME", "Audio20727_cache.dat"));
		assertFalse(next == first);
		// A new instance knows the url only after LOADED; just after start its map is still empty.
		assertFalse(next.isLoaded(url));
		os.await("AudioCache.broadcast.LOADED");
		assertTrue(next.isCached(url));
		assertEquals(path, next.getPath(url));
		assertEquals(CacheState.DOWNLOADED, next.getState(url));
	}

	@Test
	public void switchCacheSavesTheOpenCacheBeforeLoadingTheNext() {
		AudioCacheService service = os.start(AudioCacheService.class,
				new Intent(X + "AudioCache.action.LOAD_CACHE").putExtra(X + "extra.FILENAME", "a.dat"));
		os.await("AudioCache.broadcast.LOADED");
		service.setState(url, CacheState.QUEUED);
		os.shadowApp.clearBroadcastIntents();

		service.switchCache("b.dat");
		// The open cache is saved through a started AudioCacheSaver before b.dat is loaded, and
		// SAVED names a.dat ahead of LOADED naming b.dat.
		assertEquals(X + "AudioCacheSaver", os.shadowApp.peekNextStartedService().getComponent().getClassName());
		assertEquals("a.dat", os.await("AudioCache.broadcast.SAVED").getStringExtra(X + "extra.FILENAME"));
		assertEquals("b.dat", os.await("AudioCache.broadcast.LOADED").getStringExtra(X + "extra.FILENAME"));
		assertFalse(service.isLoaded(url));

		os.shadowApp.clearBroadcastIntents();
		service.switchCache("a.dat");
		assertEquals("a.dat", os.await("AudioCache.broadcast.LOADED").getStringExtra(X + "extra.FILENAME"));
		// QUEUED coming back from a.dat shows that switchCache saved the state before loading
		// b.dat.
		assertEquals(CacheState.QUEUED, service.getState(url));
	}

	@Test
	public void playlistScreenBindsTheCacheWhileStarted() {
		AppHost host = new AppHost();
		ActivityController<Audio20727> screen = Robolectric.buildActivity(Audio20727.class).setup();
		host.settle();
		Audio20727 activity = screen.get();

		assertTrue(activity.serviceBound);
		assertSame(host.service(AudioCacheService.class), activity.cacheService);
		assertEquals("Audio20727_cache.dat", activity.cacheService.loadedFile);
		// At least two connections are expected, as Audio20727 binds AudioService as well as the
		// cache.
		assertTrue(os.shadowApp.getBoundServiceConnections().size() >= 2);

		screen.stop();
		assertFalse(activity.serviceBound);
		assertTrue(os.shadowApp.getUnboundServiceConnections().size() >= 2);
	}

	private static android.app.Application app() {
		return org.robolectric.RuntimeEnvironment.getApplication();
	}

	private boolean waitFor(File file) {
		// Polls for up to 500 rounds of 10 ms, running started services each round, because the
		// file appears only once the saving service has run.
		for (int i = 0; i < 500 && !file.exists(); i++) {
			os.runStarted();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return file.exists();
	}
}
