package com.mivorio.dev225140.app214200;

final class BlinkRunnable2 implements Runnable {
    final Audio20727 audio;

    BlinkRunnable2(Audio20727 audio) {
        this.audio = audio;
    }

    /**
     * Each run flips visibility, 0 being View.VISIBLE and 4 View.INVISIBLE. Without a view nothing
     * changes.
     */
    public final void run() {
        if (this.audio.currentTimeView != null) {
            if (this.audio.pendingFlag) {
                this.audio.currentTimeView.setVisibility(0);
            } else {
                this.audio.currentTimeView.setVisibility(4);
            }
            this.audio.pendingFlag = !this.audio.pendingFlag;
        }
    }
}
