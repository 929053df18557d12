/*
 * Copies the player position into the seek bar and time label and, while playback continues, posts
 * progressTicker again one second later through the seek bar.
 */
package com.mivorio.dev225140.app214200;

final class ProgressUpdater2 implements Runnable {
    final Audio20727 audio;

    ProgressUpdater2(Audio20727 audio) {
        this.audio = audio;
    }

    public final void run() {
        if (this.audio.audioService != null) {
            if (this.audio.seekBar != null) {
                int progress = this.audio.audioService.getPosition();
                // A position of -1 is still written to the seek bar, but the label shows 0:00
                // instead of a formatted time.
                if (progress != -1) {
                    this.audio.seekBar.setProgress(progress);
                    Audio20727.showCurrentTime(this.audio, Audio20727.formatTime(progress));
                } else {
                    this.audio.seekBar.setProgress(progress);
                    Audio20727.showCurrentTime(this.audio, "0:00");
                }
                // Once playback is no longer active the chain stops, so the ticker has to be
                // posted again to resume updates.
                if (this.audio.audioService.isPlaying()) {
                    this.audio.seekBar.postDelayed(this.audio.progressTicker, 1000);
                    return;
                }
                return;
            }
            Audio20727.isSeekBarWarningEnabled();
        }
    }
}
