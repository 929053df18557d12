package com.mivorio.dev225140.app214200;

/**
 * Why a playlist moves to another track: MANUAL when the user asks for the next or previous
 * track, AUTOMATIC when the current track has finished playing. Only an automatic advance
 * replays the track under RepeatMode.ONE_TRACK.
 */
enum TrackAdvance
{
    MANUAL,
    AUTOMATIC
}
