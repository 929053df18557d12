package com.mivorio.dev225140.app214200;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes Playlists.
 * <p>
 * The activity builds its bundled playlist on the main thread: setPath, setTracks (the four
 * resource arrays), the modes, setOwner, build. A playlist manager rebuilds a playlist on its
 * worker thread: the (id, owner) constructor, then name, options, currentTrack and tracks copied
 * from the playlist it was sent, then addTracks with the arrays' contents, then build, which
 * expands every podcast feed entry into one item per episode by fetching and parsing the feed, and
 * makes nothing when a feed can't be fetched or read. That build can be cancelled from another
 * thread: the builder then stops fetching and reports isCancelled(); build still returns what it
 * had made.
 */
final class PlaylistBuilder
{
    private static final String TAG = "PlaylistBuilder";
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TIMEOUT_MS = 15000;

    private String id = "";
    private String owner = "";
    private String name = "";
    private PlaylistUpdateMode updateMode = PlaylistUpdateMode.MANUAL;
    private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private int currentIndex = -1;
    private final List<AudioItem> tracks = new ArrayList<AudioItem>();
    /** Entries added by setTracks/addTracks, turned into items by build(). */
    private final List<String[]> entries = new ArrayList<String[]>();

    private volatile TaskState state = TaskState.PENDING;
    private volatile HttpURLConnection connection;

    /**
     * A builder for a playlist shown by the given activity.
     */
    PlaylistBuilder(Context owner) {
        this.owner = owner.getClass().getName();
    }

    /**
     * A builder for a new version of the playlist with this id (path) and owner.
     */
    PlaylistBuilder(String id, String owner) {
        this.id = id != null ? id : "";
        this.owner = owner != null ? owner : "";
    }

    String getId() {
        return id;
    }

    /**
     * The playlist's path: its id, and the folder under the assets holding its asset tracks.
     */
    PlaylistBuilder setPath(String path) {
        id = path != null ? path : "";
        return this;
    }

    PlaylistBuilder setOwner(String activityClassName) {
        owner = activityClassName != null ? activityClassName : "";
        return this;
    }

    PlaylistBuilder name(String name) {
        this.name = name != null ? name : "";
        return this;
    }

    PlaylistBuilder setUpdateMode(PlaylistUpdateMode mode) {
        if (mode != null) {
            updateMode = mode;
        }
        return this;
    }

    PlaylistBuilder setPlayOrder(PlayOrder order) {
        if (order != null) {
            playOrder = order;
        }
        return this;
    }

    PlaylistBuilder setRepeatMode(RepeatMode mode) {
        if (mode != null) {
            repeatMode = mode;
        }
        return this;
    }

    /**
     * Update mode, play order and repeat mode from Playlist.getOptions() flags.
     */
    PlaylistBuilder options(int options) {
        updateMode = (options & Playlist.OPTION_AUTOMATIC_UPDATE) != 0 ? PlaylistUpdateMode.AUTOMATIC : PlaylistUpdateMode.MANUAL;
        playOrder = (options & Playlist.OPTION_SHUFFLE) != 0 ? PlayOrder.SHUFFLE : PlayOrder.SEQUENTIAL;
        if ((options & Playlist.OPTION_REPEAT_ONE) != 0) {
            repeatMode = RepeatMode.ONE_TRACK;
        } else if ((options & Playlist.OPTION_REPEAT_ALL) != 0) {
            repeatMode = RepeatMode.ALL_TRACKS;
        } else {
            repeatMode = RepeatMode.OFF;
        }
        return this;
    }

    /**
     * The current track's index in the built playlist; -1 or an index the built playlist does not
     * have means no current track.
     */
    PlaylistBuilder currentTrack(int index) {
        currentIndex = index;
        return this;
    }

    /**
     * Items that come first in the built playlist, before the entries added by addTracks.
     */
    PlaylistBuilder tracks(List<AudioItem> items) {
        if (items != null) {
            tracks.addAll(items);
        }
        return this;
    }

    /**
     * Adds the entries of the bundled playlist's four resource arrays.
     */
    PlaylistBuilder setTracks(Context context, int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId) {
        Resources res = context.getResources();
        return addTracks(res.getStringArray(filesResId), res.getStringArray(titlesResId),
                res.getStringArray(descriptionsResId), res.getStringArray(trackTypesResId));
    }

    /**
     * Adds one entry per file: files[i] is the asset file name, path or URL, titles[i] and
     * descriptions[i] its texts, trackTypes[i] a TrackType name. A missing title or description is
     * empty. A feed entry becomes its episodes when build() runs.
     */
    PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
        if (files != null && trackTypes != null) {
            for (int i = 0; i < files.length && i < trackTypes.length; i++) {
                entries.add(new String[] { files[i], at(titles, i), at(descriptions, i), trackTypes[i] });
            }
        }
        return this;
    }

    private static String at(String[] array, int i) {
        return array != null && i < array.length && array[i] != null ? array[i] : "";
    }

    /**
     * Makes the playlist. Feed entries are fetched over HTTP, so a build with feeds must not run
     * on the main thread. A feed that can't be fetched or parsed fails the build: it returns null.
     */
    Playlist build() {
        synchronized (this) {
            if (state == TaskState.PENDING) {
                state = TaskState.RUNNING;
            }
        }
        List<AudioItem> items = new ArrayList<AudioItem>(tracks);
        boolean failed = false;
        for (String[] entry : entries) {
            if (isCancelled()) {
                break;
            }
            TrackType type = TrackType.fromName(entry[3]);
            if (type.isFeed()) {
                List<AudioItem> episodes = fetchEpisodes(entry[0]);
                if (episodes == null) {
                    failed = true;
                    break;
                }
                items.addAll(episodes);
            } else {
                AudioItemBuilder builder = new AudioItemBuilder();
                builder.url = entry[0].trim();
                builder.title = entry[1];
                builder.subtitle = entry[2];
                builder.source = type.getSource();
                items.add(builder.build());
            }
        }
        synchronized (this) {
            if (state == TaskState.RUNNING) {
                state = TaskState.FINISHED;
            }
        }
        return failed ? null : new Playlist(id, owner, name, items, updateMode, playOrder, repeatMode, currentIndex);
    }

    /**
     * One item per episode of the feed at feedUrl that has an enclosure, or null when the feed can't
     * be fetched or read (a cancelled fetch returns what it had).
     */
    private List<AudioItem> fetchEpisodes(String feedUrl) {
        List<AudioItem> episodes = new ArrayList<AudioItem>();
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = (HttpURLConnection) new URL(feedUrl.trim()).openConnection();
            connection = conn;
            if (isCancelled()) {
                return episodes;
            }
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            conn.setRequestProperty("Accept", "application/rss+xml, application/xml, text/xml");
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, "Feed " + feedUrl + " answered " + code);
                return null;
            }
            in = conn.getInputStream();
            ItemParser parser = new ItemParser();
            List<ItemDetails> details = parser.parse(in);
            for (ItemDetails item : details) {
                if (isCancelled()) {
                    break;
                }
                if (item.entries.isEmpty()) {
                    continue;
                }
                AudioItemBuilder builder = new AudioItemBuilder();
                builder.url = (String) item.entries.get(0);
                builder.title = item.title;
                builder.subtitle = item.subtitle.length() > 0 ? item.subtitle : item.summary;
                builder.source = AudioSource.URI;
                builder.album = parser.getTitle();
                builder.artist = parser.getAuthor();
                builder.year = item.year;
                episodes.add(builder.build());
            }
        } catch (IOException e) {
            Log.w(TAG, "Feed " + feedUrl + " not fetched: " + e);
            if (!isCancelled()) {
                episodes = null;
            }
        } finally {
            connection = null;
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return episodes;
    }

    /**
     * Marks the builder cancelled. A pending build then makes nothing; a running one fetches no
     * further feed, cuts off the fetch under way and returns what it had made.
     */
    void cancel() {
        synchronized (this) {
            state = TaskState.CANCELLED;
        }
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }

    boolean isPending() {
        return state == TaskState.PENDING;
    }

    boolean isRunning() {
        return state == TaskState.RUNNING;
    }

    boolean isCancelled() {
        return state == TaskState.CANCELLED;
    }
}
