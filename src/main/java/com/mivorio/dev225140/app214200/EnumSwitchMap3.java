/*
 * Maps each constant's ordinal to a case number starting at 1, so switch code can index these
 * arrays instead of relying on ordinals directly.
 */
package com.mivorio.dev225140.app214200;

// Ordinal lookup tables for switch statements over the player enums.
final class EnumSwitchMap3 {
    /**
     * Each array is sized to its enum's constant count at run time; ordinals never assigned stay
     * 0, a value no case uses.
     */
    static final int[] PLAY_ORDER = new int[PlayOrder.values().length];
    static final int[] PLAYLIST_ERROR;
    static final int[] PLAYBACK_STATE;
    static final int[] REPEAT_MODE;

    static {
        // Each assignment has its own try so that a constant missing at run time raises
        // NoSuchFieldError for that slot alone and the rest of the table is still filled.
        try {
            PLAY_ORDER[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            // Example: if SHUFFLE has ordinal 1, PLAY_ORDER[1] is 2 and a switch on that value
            // takes the SHUFFLE case.
            PLAY_ORDER[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        PLAYLIST_ERROR = new int[PlaylistError.values().length];
        try {
            PLAYLIST_ERROR[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            PLAYLIST_ERROR[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            PLAYLIST_ERROR[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        PLAYBACK_STATE = new int[PlaybackState.values().length];
        try {
            // Case numbers follow the order written here rather than declaration order: Preparing
            // is 1, Stopped 2, Playing 3 and Paused 4.
            PLAYBACK_STATE[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            PLAYBACK_STATE[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            PLAYBACK_STATE[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            PLAYBACK_STATE[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        REPEAT_MODE = new int[RepeatMode.values().length];
        try {
            // REPEAT_MODE runs from 1 to 3 for OFF, ONE_TRACK and ALL_TRACKS.
            REPEAT_MODE[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            REPEAT_MODE[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            REPEAT_MODE[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
