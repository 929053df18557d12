package com.mivorio.dev225140.app214200;

import android.widget.Toast;

final class TrackInfoErrorRunnable3 implements Runnable {
    final Audio20727 audio;

    TrackInfoErrorRunnable3(Audio20727 audio) {
        this.audio = audio;
    }

    public final void run() {
        this.audio.removeDialog(3);
        // Duration 1 is Toast.LENGTH_LONG. Dialog 3 is removed before the message appears.
        Toast.makeText(this.audio, "Unable to get track info for that item.", 1).show();
    }
}
