package com.mivorio.dev225140.app214200;

/**
 * How remote podcast episodes are played: streamed from their URL, or downloaded first.
 */
enum StreamType
{
    STREAM,
    DOWNLOAD
}
