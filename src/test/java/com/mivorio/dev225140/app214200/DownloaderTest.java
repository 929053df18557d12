/*
 * Tests FileDownloader and HttpDownloader against loopback HTTP servers. Most tests start the
 * downloader service through CacheTestSupport, which runs started services and the main looper
 * until a named broadcast has gone out. setUp starts a StubServer on a fresh free port and makes a
 * "downloads" folder under the app cache directory, and tearDown stops the server. The cases are a
 * full download with progress broadcasts, the Accept header reaching the server, a 404 that ends
 * in ERROR with no file written, and cancellation, either queued before the download or sent by
 * matching URI while a slowed download runs.
 */
package com.mivorio.dev225140.app214200;

import static com.mivorio.dev225140.app214200.CacheTestSupport.X;
import static com.mivorio.dev225140.app214200.CacheTestSupport.intent;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.mivorio.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

/** FileDownloader fetches a URL into a file or folder, through HttpDownloader. */
@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {
	/**
	 * A new test instance is made for each test, so the map of running service controllers and the
	 * start-id counter start empty every time.
	 */
	private final CacheTestSupport os = new CacheTestSupport();
	private StubServer stub;
	private File folder;

	@Before
	public void setUp() {
		stub = CacheTestSupport.startStub();
		folder = new File(os.app.getCacheDir(), "downloads");
		folder.mkdirs();
	}

	@After
	public void tearDown() {
		// stub is still null if startStub threw in setUp; the check keeps tearDown from hiding
		// that failure behind a NullPointerException.
		if (stub != null) stub.stop();
	}

	private Intent download(String name, File to) {
		return new Intent(os.app, FileDownloader.class).putExtra(X + "extra.FROM_URI", stub.url("/files/" + name))
				.putExtra(X + "extra.TO_PATH", to.getPath())
				.putExtra(X + "extra.ACCEPT_HEADER", "audio/*")
				.putStringArrayListExtra(X + "extra.UNACCEPTABLE_MIME_TYPES", new ArrayList<>(Arrays.asList("text/html")));
	}

	@Test
	public void downloadsIntoAFolderWithProgress() throws Exception {
		byte[] data = StubServer.mp3(3000);
		stub.addFile("song.mp3", data, "audio/mpeg");

		// TO_PATH names the folder here, and the file is expected at folder/song.mp3, so the file
		// name comes from the URL.
		os.start(FileDownloader.class, download("song.mp3", folder));
		Intent done = os.await("FileDownloader.broadcast.DOWNLOADED");

		File file = new File(folder, "song.mp3");
		assertEquals(file.getPath(), done.getStringExtra(X + "extra.TO_PATH"));
		assertArrayEquals(data, Files.readAllBytes(file.toPath()));
		// await scans every broadcast recorded so far, so this returns at once if any PROGRESS
		// went out before DOWNLOADED.
		Intent progress = os.await("FileDownloader.broadcast.PROGRESS");
		long last = 0;
		// Walks every recorded broadcast in order, so last ends at the final PROGRESS_BYTES value.
		// Each PROGRESS must report TOTAL_BYTES equal to the 3000-byte payload, and the final one
		// must reach it, as in 3000 of 3000.
		for (Intent sent : os.shadowApp.getBroadcastIntents()) {
			if (sent.getAction().equals(X + "FileDownloader.broadcast.PROGRESS")) {
				last = sent.getLongExtra(X + "extra.PROGRESS_BYTES", -1);
				assertEquals(data.length, sent.getLongExtra(X + "extra.TOTAL_BYTES", -1));
			}
		}
		assertEquals(data.length, last);
		assertEquals(stub.url("/files/song.mp3"), progress.getStringExtra(X + "extra.FROM_URI"));
	}

	@Test
	public void sendsTheAcceptHeader() throws Exception {
		// Calls HttpDownloader.download directly, without the service, against a JDK HttpServer on
		// an ephemeral port whose handler records the Accept header and answers with one byte, 7,
		// and Content-Length 1.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A one-element array lets the handler lambda hand back the header it saw, since a lambda
		// can only capture effectively final locals.
		String[] accept = new String[1];
		server.createContext("/a.mp3", ex -> {
			accept[0] = ex.getRequestHeaders().getFirst("Accept");
			ex.sendResponseHeaders(200, 1);
			ex.getResponseBody().write(7);
			ex.close();
		});
		server.start();
		try {
			File to = new File(folder, "a.mp3");
			HttpDownloader.download("http://127.0.0.1:" + server.getAddress().getPort() + "/a.mp3", to, "audio/*", null, null);
			assertEquals("audio/*", accept[0]);
			assertArrayEquals(new byte[] {7}, Files.readAllBytes(to.toPath()));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void missingFileIsAnError() {
		File to = new File(folder, "none.mp3");
		os.start(FileDownloader.class, download("none.mp3", to));
		// The stub holds no none.mp3, so the error message must carry the 404 status and the
		// destination must not be created.
		assertTrue(os.await("FileDownloader.broadcast.ERROR").getStringExtra(X + "extra.ERROR_MESSAGE").contains("404"));
		assertFalse(to.exists());
	}

	@Test
	public void cancelBeforeTheDownloadStartsStopsIt() throws Exception {
		stub.addFile("early.mp3", StubServer.mp3(3000), "audio/mpeg");
		String url = stub.url("/files/early.mp3");
		File to = new File(folder, "early.mp3");
		// The CANCEL with a null URI is started before the download on the same service instance,
		// so it is handled first.
		os.start(FileDownloader.class, intent("FileDownloader.action.CANCEL", null));
		os.start(FileDownloader.class, download("early.mp3", to));
		os.await("FileDownloader.broadcast.DOWNLOADING");
		// Polls up to 500 times at 10 ms for a CANCELLED broadcast naming this URL and stops early
		// once one is seen. The loop never fails by itself, so the real check is that the file is
		// absent afterwards.
		for (int i = 0; i < 500 && os.shadowApp.getBroadcastIntents().stream().noneMatch(sent -> sent.getAction()
				.equals(X + "FileDownloader.broadcast.CANCELLED") && url.equals(sent.getStringExtra(X + "extra.FROM_URI"))); i++) {
			Thread.sleep(10);
		}
		assertFalse(to.exists());
	}

	@Test
	public void cancelByUriStopsTheDownloadAndRemovesThePart() throws Exception {
		stub.addFile("long.mp3", StubServer.mp3(5000), "audio/mpeg");
		// Slowing the stub keeps the download running long enough for both cancel intents to
		// arrive while it is in progress.
		stub.setSlow(true);
		File to = new File(folder, "long.mp3");
		os.start(FileDownloader.class, download("long.mp3", to));
		os.await("FileDownloader.broadcast.DOWNLOADING");

		// Another URI does not cancel it; this one does.
		os.start(FileDownloader.class, intent("FileDownloader.action.CANCEL", stub.url("/files/other.mp3")));
		// Checked right after the start, without awaiting, that the CANCEL for a different URI
		// produced no CANCELLED broadcast.
		assertTrue(os.shadowApp.getBroadcastIntents().stream()
				.noneMatch(i -> i.getAction().equals(X + "FileDownloader.broadcast.CANCELLED")));
		os.start(FileDownloader.class, intent("FileDownloader.action.CANCEL", stub.url("/files/long.mp3")));
		os.await("FileDownloader.broadcast.CANCELLED");

		// The partial file may still be present when CANCELLED arrives, so the test waits up to
		// 200 times 10 ms for it to be removed.
		for (int i = 0; i < 200 && to.exists(); i++) {
			Thread.sleep(10);
		}
		assertFalse(to.exists());
		// A cancelled download must end with neither DOWNLOADED nor ERROR.
		assertTrue(os.shadowApp.getBroadcastIntents().stream()
				.noneMatch(i -> i.getAction().equals(X + "FileDownloader.broadcast.DOWNLOADED")
						|| i.getAction().equals(X + "FileDownloader.broadcast.ERROR")));
	}
}
