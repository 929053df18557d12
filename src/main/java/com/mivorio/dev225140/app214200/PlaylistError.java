package com.mivorio.dev225140.app214200;

/**
 * The playlist operations that can fail.
 */
enum PlaylistError
{
    ERROR_SAVING,
    ERROR_LOADING,
    ERROR_EXPANDING
}
