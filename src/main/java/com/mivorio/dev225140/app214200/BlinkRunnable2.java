package com.mivorio.dev225140.app214200;

final class BlinkRunnable2 implements Runnable {
    final Audio20729 audio;

    BlinkRunnable2(Audio20729 audio) {
        this.audio = audio;
    }

    /**
     * Each run flips visibility, 0 being View.VISIBLE and 4 View.INVISIBLE. Without a view nothing
     * changes.
     */
    public final void run() {
        if (this.audio.blinkView != null) {
            if (this.audio.blinkOn) {
                this.audio.blinkView.setVisibility(0);
            } else {
                this.audio.blinkView.setVisibility(4);
            }
            this.audio.blinkOn = !this.audio.blinkOn;
        }
    }
}
