package com.mivorio.dev225140.app214200;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
    final Audio20727 audio;
    final ScrollView view;

    ScrollRunnable(Audio20727 audio, ScrollView view) {
        this.audio = audio;
        this.view = view;
    }

    /**
     * Restores the saved vertical offset trackInfoScrollY; the horizontal position is reset to 0.
     */
    public final void run() {
        this.view.scrollTo(0, this.audio.trackInfoScrollY);
    }
}
