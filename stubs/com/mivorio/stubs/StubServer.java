package com.mivorio.stubs;

/*
 * StubServer: a small loopback stand-in for the internet servers the app talks to (a Shoutcast-style
 * live-stream server with its status page, a podcast feed host and a file host). It is not app code:
 * the start command and the tests run it on 127.0.0.1 (port 8765 by default) and point the app's data
 * URLs at it.
 *
 *   /stream, /stream2   endless MPEG-1 Layer III audio (silent 128 kbit/s mono frames); each open
 *                       connection is a listener (current, unique by address + User-Agent, peak, max)
 *   /7.html             Shoutcast v1 status line computed from the state above:
 *                       CURRENTLISTENERS,STREAMSTATUS,PEAKLISTENERS,MAXLISTENERS,UNIQUELISTENERS,BITRATE,SONGTITLE
 *   /stream.pls         PLS playlist: File1 = /stream (primary), File2 = /stream2 (alternate)
 *   /feed.xml           podcast RSS 2.0 (itunes tags), episodes' enclosures under /files/
 *   /files/NAME         bytes registered with addFile (audio/mpeg by default), else 404; slow mode drips them
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class StubServer {
	public static final int DEFAULT_PORT = 8765;
	public static final int BITRATE = 128;
	/** One MPEG-1 Layer III frame: 128 kbit/s, 44.1 kHz, mono, no padding: 144 * 128000 / 44100 bytes. */
	private static final int FRAME_SIZE = 417;

	private HttpServer server;
	private ExecutorService executor;
	private volatile boolean running;
	private int port = DEFAULT_PORT;

	private final Map<String, AtomicInteger> requests = new ConcurrentHashMap<String, AtomicInteger>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	private final Map<String, String> types = new ConcurrentHashMap<String, String>();
	private final List<String[]> episodes = new ArrayList<String[]>();
	private final Set<String> uniqueListeners = new HashSet<String>();
	private int currentListeners;
	private int peakListeners;
	private final int maxListeners = 32;
	private volatile boolean online = true;
	private volatile String songTitle = "Loopback Radio - Silence in C";
	private volatile boolean slow;

	public StubServer() {
		addEpisode("Episode 1", "The first episode", "Summary of the first episode", "episode1.mp3");
		addEpisode("Episode 2", "The second episode", "Summary of the second episode", "episode2.mp3");
		addFile("track.mp3", mp3(2000), "audio/mpeg");
	}

	/** Listens on 127.0.0.1:port; while another process holds the port (a parallel test run) it waits up to a minute. */
	public synchronized StubServer start(int port) throws IOException {
		this.port = port;
		long deadline = System.currentTimeMillis() + 60000;
		while (server == null) {
			try {
				server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 16);
			} catch (BindException busy) {
				if (System.currentTimeMillis() > deadline) {
					throw busy;
				}
				pause(200);
			}
		}
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		running = true;
		server.start();
		return this;
	}

	public StubServer start() throws IOException {
		return start(DEFAULT_PORT);
	}

	public synchronized void stop() {
		running = false;
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	public String url(String path) {
		return "http://127.0.0.1:" + port + path;
	}

	// ----- state the tests set and read

	public void setSongTitle(String title) { songTitle = title; }
	public void setOnline(boolean online) { this.online = online; }
	/** In slow mode /files/ sends 256 bytes every 100 ms. */
	public void setSlow(boolean slow) { this.slow = slow; }

	/** How many requests asked for this path (e.g. "/feed.xml", "/files/track.mp3"). */
	public int requestCount(String path) {
		AtomicInteger n = requests.get(path);
		return n == null ? 0 : n.get();
	}

	public void addFile(String name, byte[] data, String mimeType) {
		files.put(name, data);
		types.put(name, mimeType);
	}

	/** Adds an episode to the feed, with a served enclosure of silent MP3 audio under /files/fileName. */
	public synchronized void addEpisode(String title, String subtitle, String summary, String fileName) {
		episodes.add(new String[] { title, subtitle, summary, fileName });
		if (!files.containsKey(fileName)) {
			addFile(fileName, mp3(1000), "audio/mpeg");
		}
	}

	/** Silent MPEG audio of about the given length (26 ms per frame). */
	public static byte[] mp3(int millis) {
		int frames = Math.max(1, millis * 44100 / 1152 / 1000);
		byte[] data = new byte[frames * FRAME_SIZE];
		for (int i = 0; i < frames; i++) {
			System.arraycopy(frame(), 0, data, i * FRAME_SIZE, FRAME_SIZE);
		}
		return data;
	}

	private static byte[] frame() {
		// Header: sync, MPEG-1, Layer III, no CRC; bitrate index 9 (128k), 44100 Hz; mono. Side info
		// and main data all zero: no Huffman data, which decodes to silence.
		byte[] frame = new byte[FRAME_SIZE];
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xFB;
		frame[2] = (byte) 0x90;
		frame[3] = (byte) 0xC0;
		return frame;
	}

	// ----- requests

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		requests.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
		try {
			if (path.equals("/stream") || path.equals("/stream2")) {
				stream(ex);
			} else if (path.equals("/7.html")) {
				send(ex, 200, "text/html", status().getBytes(StandardCharsets.ISO_8859_1));
			} else if (path.equals("/stream.pls")) {
				send(ex, 200, "audio/x-scpls", playlist().getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/feed.xml")) {
				send(ex, 200, "application/rss+xml", feed().getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/files/") && files.containsKey(path.substring(7))) {
				file(ex, path.substring(7));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	private synchronized String status() {
		return "<HTML><meta http-equiv=\"Pragma\" content=\"no-cache\"></head><body>" + currentListeners + ","
				+ (online ? 1 : 0) + "," + peakListeners + "," + maxListeners + "," + uniqueListeners.size() + ","
				+ BITRATE + "," + songTitle.replace(",", " ") + "</body></html>";
	}

	private String playlist() {
		return "[playlist]\nNumberOfEntries=2\nFile1=" + url("/stream") + "\nTitle1=Loopback Radio\nLength1=-1\nFile2="
				+ url("/stream2") + "\nTitle2=Loopback Radio (alternate)\nLength2=-1\nVersion=2\n";
	}

	private synchronized String feed() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<rss version=\"2.0\" xmlns:itunes=\"http://www.itunes.com/dtds/podcast-1.0.dtd\">\n<channel>\n"
				+ "<title>Loopback Podcast</title>\n<link>" + url("/") + "</link>\n<description>Stand-in feed</description>\n");
		for (String[] e : episodes) {
			sb.append("<item>\n<title>").append(xml(e[0])).append("</title>\n<itunes:subtitle>").append(xml(e[1]))
					.append("</itunes:subtitle>\n<itunes:summary>").append(xml(e[2])).append("</itunes:summary>\n")
					.append("<enclosure url=\"").append(url("/files/" + e[3])).append("\" length=\"")
					.append(files.get(e[3]).length).append("\" type=\"audio/mpeg\"/>\n<guid>").append(url("/files/" + e[3]))
					.append("</guid>\n</item>\n");
		}
		return sb.append("</channel>\n</rss>\n").toString();
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private void file(HttpExchange ex, String name) throws IOException {
		byte[] data = files.get(name);
		ex.getResponseHeaders().set("Content-Type", types.get(name));
		ex.sendResponseHeaders(200, data.length);
		OutputStream out = ex.getResponseBody();
		int step = slow ? 256 : data.length;
		for (int off = 0; off < data.length && running; off += step) {
			out.write(data, off, Math.min(step, data.length - off));
			out.flush();
			if (slow) {
				pause(100);
			}
		}
	}

	private void stream(HttpExchange ex) throws IOException {
		if (!online && ex.getRequestURI().getPath().equals("/stream")) {
			send(ex, 503, "text/plain", "stream offline".getBytes(StandardCharsets.UTF_8));
			return;
		}
		synchronized (this) {
			if (currentListeners >= maxListeners) {
				send(ex, 503, "text/plain", "server full".getBytes(StandardCharsets.UTF_8));
				return;
			}
			currentListeners++;
			peakListeners = Math.max(peakListeners, currentListeners);
			uniqueListeners.add(ex.getRemoteAddress().getAddress().getHostAddress() + " "
					+ ex.getRequestHeaders().getFirst("User-Agent"));
		}
		try {
			ex.getResponseHeaders().set("Content-Type", "audio/mpeg");
			ex.getResponseHeaders().set("icy-name", "Loopback Radio");
			ex.getResponseHeaders().set("icy-br", String.valueOf(BITRATE));
			ex.sendResponseHeaders(200, 0);
			OutputStream out = ex.getResponseBody();
			byte[] frame = frame();
			// About real time: 4 frames (~104 ms) per write.
			while (running) {
				for (int i = 0; i < 4; i++) {
					out.write(frame);
				}
				out.flush();
				pause(100);
			}
		} catch (IOException listenerLeft) {
			// the client closed the connection
		} finally {
			synchronized (this) {
				currentListeners--;
			}
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
	}

	private static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
