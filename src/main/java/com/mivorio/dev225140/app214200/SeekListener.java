package com.mivorio.dev225140.app214200;

import android.widget.SeekBar;

final class SeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio20729 audio;

    SeekListener(Audio20729 audio) {
        this.audio = audio;
    }

    /**
     * Only user drags act. Seeking depends on canSeek, but the time label updates either way, so
     * it can show a position the player did not take.
     */
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.audio.audioService != null) {
            if (this.audio.canSeek()) {
                this.audio.audioService.seekTo(progress);
            }
            Audio20729.access$5400(this.audio, Audio20729.access$2800(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
