package com.mivorio.dev225140.app214200;

/**
 * The order in which a playlist's tracks are played.
 */
enum PlayOrder
{
    SEQUENTIAL,
    SHUFFLE
}
