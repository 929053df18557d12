package com.mivorio.dev225140.app214200;

/**
 * Where an item's audio comes from: a file bundled in the app's assets (its URI is relative to
 * the playlist's folder), a file on the device, a remote file at a URL, or a live stream whose
 * URL names a stream playlist (.pls).
 */
enum AudioSource
{
    ASSET(true),
    FILE(true),
    URI(false),
    STREAM(false);

    private final boolean local;

    private AudioSource(boolean local)
    {
        this.local = local;
    }

    /**
     * True when the audio is already on the device, so there is nothing to download.
     */
    final boolean isLocal()
    {
        return local;
    }
}
