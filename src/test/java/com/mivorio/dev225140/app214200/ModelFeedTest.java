/*
 * Tests podcast feeds at two levels: ItemParser reading RSS from a byte stream, and
 * PlaylistBuilder.build fetching a feed entry over HTTP and replacing it with one item per
 * episode. A StubServer on a fixed port is started before each test and stopped after it, and its
 * requestCount shows whether a fetch took place. A feed that can't be fetched or parsed makes
 * build return null, while a well-formed feed with no episodes simply drops the entry.
 */
package com.mivorio.dev225140.app214200;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mivorio.stubs.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Podcast feeds: ItemParser, and PlaylistBuilder expanding a feed entry (fetched from the stubs/ server). */
@RunWith(RobolectricTestRunner.class)
public class ModelFeedTest {
	/**
	 * Kept apart from port 8765, which the radio URL in builder and the other model tests use.
	 */
	static final int PORT = 18765;
	StubServer server;

	@Before
	public void setUp() throws Exception {
		server = new StubServer().start(PORT);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void parserReadsChannelAndEpisodes() throws Exception {
		// The second item has no enclosure and is still returned, with empty entries. The first
		// item's description is CDATA, so its HTML tags come back as text.
		String rss = "<?xml version=\"1.0\"?><rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\">"
				+ "<channel><title>Show</title><itunes:author>Host</itunes:author>"
				+ "<item><title>One</title><itunes:subtitle>Sub one</itunes:subtitle><description><![CDATA[<b>Desc</b> one]]></description>"
				+ "<pubDate>Tue, 03 Mar 2015 10:00:00 GMT</pubDate><enclosure url=\"http://h/1.mp3\" type=\"audio/mpeg\"/></item>"
				+ "<item><title>No audio</title></item></channel></rss>";
		ItemParser parser = new ItemParser();
		List<ItemDetails> items = parser.parse(new ByteArrayInputStream(rss.getBytes(StandardCharsets.UTF_8)));
		assertEquals("Show", parser.getTitle());
		assertEquals("Host", parser.getAuthor());
		assertEquals(2, items.size());
		ItemDetails one = items.get(0);
		assertEquals("One", one.title);
		assertEquals("Sub one", one.subtitle);
		assertEquals("<b>Desc</b> one", one.summary);
		// The year comes from pubDate: "03 Mar 2015" gives "2015".
		assertEquals("2015", one.year);
		assertEquals("http://h/1.mp3", one.entries.get(0));
		assertTrue(items.get(1).entries.isEmpty());
	}

	/**
	 * Three tracks typed asset, feed and stream. No server listens on the stream's port 8765
	 * during these tests, yet the build still yields it as a stream item.
	 */
	static PlaylistBuilder builder(String feedUrl) {
		return new PlaylistBuilder("Audio20727/playlist_214200_225140_20727", Audio20727.class.getName())
				.addTracks(new String[] { "morning_chime.ogg", feedUrl, "http://127.0.0.1:8765/stream.pls" },
						new String[] { "Chime", "Podcast", "Radio" }, new String[] { "", "", "" },
						new String[] { "asset", "feed", "stream" });
	}

	@Test
	public void feedEntryBecomesOneItemPerEpisode() {
		server.addEpisode("Episode 3", "", "Only a summary", "episode3.mp3");
		PlaylistBuilder builder = builder(server.url("/feed.xml"));
		Playlist playlist = builder.build();
		// 5 items: the chime, three episodes (the stub's Episode 1 and 2 plus the added Episode 3)
		// and the radio, so the feed entry itself is replaced.
		assertEquals(5, playlist.size());
		assertEquals("Chime", playlist.getItem(0).getTitle());
		AudioItem first = playlist.getItem(1);
		assertEquals("Episode 1", first.getTitle());
		assertEquals("The first episode", first.getDescription());
		assertEquals(server.url("/files/episode1.mp3"), first.getUri());
		// The album of each episode is the feed channel's title.
		assertEquals("Loopback Podcast", first.getAlbum());
		assertTrue(first.isDownloadable());
		// Episode 3 was added with an empty second text and "Only a summary" as the third, so its
		// description falls back to the summary.
		assertEquals("Only a summary", playlist.getItem(3).getDescription());
		assertTrue(playlist.getItem(4).getTrackType().isStream());
		assertTrue(!builder.isRunning() && !builder.isCancelled());
	}

	@Test
	public void feedThatCannotBeFetchedOrReadFailsTheBuild() {
		// Each of three failures gives null: a path the stub does not serve, port 1 where nothing
		// listens, and XML whose channel element is never closed.
		assertNull(builder(server.url("/missing.xml")).build());
		assertNull(builder("http://127.0.0.1:1/feed.xml").build());
		server.addFile("broken.xml", "<rss><channel></rss>".getBytes(StandardCharsets.UTF_8), "text/xml");
		assertNull(builder(server.url("/files/broken.xml")).build());
		// a feed read whole that holds no episodes is a good result
		server.addFile("empty.xml", "<rss><channel><title>None</title></channel></rss>".getBytes(StandardCharsets.UTF_8), "text/xml");
		// 2 items, the chime and the radio: the empty channel removes the feed entry and adds
		// nothing.
		assertEquals(2, builder(server.url("/files/empty.xml")).build().size());
	}

	@Test
	public void cancelledBuildFetchesNothing() {
		PlaylistBuilder builder = builder(server.url("/feed.xml"));
		assertTrue(builder.isPending());
		// Cancelling while the builder is still pending means build fetches nothing, so the server
		// counts no request for feed.xml.
		builder.cancel();
		builder.build();
		assertTrue(builder.isCancelled());
		assertEquals(0, server.requestCount("/feed.xml"));
	}
}
