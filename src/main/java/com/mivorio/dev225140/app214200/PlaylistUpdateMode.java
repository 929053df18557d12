package com.mivorio.dev225140.app214200;

/**
 * Whether a playlist is refreshed from its sources by the app itself (AUTOMATIC) or only when
 * the user asks for it (MANUAL).
 */
enum PlaylistUpdateMode
{
    MANUAL,
    AUTOMATIC
}
