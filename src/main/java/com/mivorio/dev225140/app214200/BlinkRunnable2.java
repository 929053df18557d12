package com.mivorio.dev225140.app214200;

import android.view.View;

final class BlinkRunnable2 implements Runnable {
    final Audio20727 audio;

    BlinkRunnable2(Audio20727 audio) {
        this.audio = audio;
    }

    /**
     * Each run flips the time label between visible and invisible. Without a view nothing
     * changes.
     */
    public final void run() {
        if (this.audio.currentTimeView != null) {
            if (this.audio.blinkVisible) {
                this.audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.audio.blinkVisible = !this.audio.blinkVisible;
        }
    }
}
