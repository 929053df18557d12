package com.mivorio.dev225140.app214200;

/**
 * What happens when a track ends: OFF stops after the last track, ONE_TRACK replays the current
 * track, ALL_TRACKS wraps from the last track to the first.
 */
enum RepeatMode
{
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
