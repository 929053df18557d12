package com.mivorio.dev225140.app214200;

import java.util.Locale;

/**
 * The kinds of entries a bundled playlist names in its track types array ("asset", "file",
 * "remote", "stream", "feed"). A FEED entry is a podcast feed: expanding the playlist replaces it
 * with one REMOTE item per episode, so an item never has the FEED type.
 */
enum TrackType
{
    ASSET(AudioSource.ASSET),
    FILE(AudioSource.FILE),
    REMOTE(AudioSource.URI),
    STREAM(AudioSource.STREAM),
    FEED(null);

    private final AudioSource source;

    private TrackType(AudioSource source)
    {
        this.source = source;
    }

    /**
     * True for a live stream: it has no duration, can't be downloaded or set as a ringtone, and
     * its info comes from the stream server's status.
     */
    final boolean isStream()
    {
        return this == STREAM;
    }

    final boolean isFeed()
    {
        return this == FEED;
    }

    /**
     * The source of the items this entry becomes; null for a feed, whose items are its episodes.
     */
    final AudioSource getSource()
    {
        return source;
    }

    static TrackType of(AudioSource source)
    {
        for (TrackType type : values()) {
            if (type.source == source) {
                return type;
            }
        }
        return REMOTE;
    }

    /**
     * Reads a track types array entry; the name is matched without regard to case.
     *
     * @throws IllegalArgumentException for a name that is no track type
     */
    static TrackType fromName(String name)
    {
        return valueOf(name.trim().toUpperCase(Locale.US));
    }
}
