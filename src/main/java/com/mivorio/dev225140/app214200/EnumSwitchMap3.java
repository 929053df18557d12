package com.mivorio.dev225140.app214200;

// Ordinal lookup tables for switch statements over the player enums.
final class EnumSwitchMap3 {
    /**
     * Each array maps an enum ordinal to a case number starting at 1. Ordinals left unset stay 0,
     * which matches no case.
     */
    static final int[] $SwitchMap$com$mivorio$dev225140$app214200$PlayOrder = new int[PlayOrder.values().length];
    static final int[] $SwitchMap$com$mivorio$dev225140$app214200$PlaylistError;
    static final int[] $SwitchMap$com$mivorio$dev225140$app214200$PlaybackState;
    static final int[] $SwitchMap$com$mivorio$dev225140$app214200$RepeatMode;

    static {
        // NoSuchFieldError is swallowed so that a constant missing at run time leaves its slot at
        // 0 instead of failing class initialisation.
        try {
            $SwitchMap$com$mivorio$dev225140$app214200$PlayOrder[PlayOrder.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev225140$app214200$PlayOrder[PlayOrder.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        // Arrays are sized from values().length, so a newly added constant gets a slot of 0 rather
        // than an index error.
        $SwitchMap$com$mivorio$dev225140$app214200$PlaylistError = new int[PlaylistError.values().length];
        try {
            $SwitchMap$com$mivorio$dev225140$app214200$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev225140$app214200$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev225140$app214200$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        // Preparing, Stopped, Playing and Paused map to 1 to 4 in that order. For example, Paused
        // gives 4.
        $SwitchMap$com$mivorio$dev225140$app214200$PlaybackState = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$mivorio$dev225140$app214200$PlaybackState[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev225140$app214200$PlaybackState[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev225140$app214200$PlaybackState[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev225140$app214200$PlaybackState[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
        $SwitchMap$com$mivorio$dev225140$app214200$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev225140$app214200$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev225140$app214200$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$mivorio$dev225140$app214200$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
