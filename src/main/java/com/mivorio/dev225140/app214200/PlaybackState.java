/*
 * Four playback states: stopped, preparing, playing and paused.
 */
package com.mivorio.dev225140.app214200;

enum PlaybackState
{
    Stopped, 
    Preparing, 
    Playing, 
    Paused
}
