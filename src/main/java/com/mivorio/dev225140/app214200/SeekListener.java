package com.mivorio.dev225140.app214200;

import android.widget.SeekBar;

final class SeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio20727 audio;

    SeekListener(Audio20727 audio) {
        this.audio = audio;
    }

    /**
     * Only user drags act. Seeking depends on isPlayingPlaylist, but the time label updates either way, so
     * it can show a position the player did not take.
     */
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.audio.audioService != null) {
            if (this.audio.isPlayingPlaylist()) {
                this.audio.audioService.seekTo(progress);
            }
            Audio20727.showCurrentTime(this.audio, Audio20727.formatTime(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
