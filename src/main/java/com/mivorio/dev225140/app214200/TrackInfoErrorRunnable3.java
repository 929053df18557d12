/*
 * Ends a failed track info lookup on the UI side by removing the loading dialog and showing a long
 * toast.
 */
package com.mivorio.dev225140.app214200;

import android.widget.Toast;

final class TrackInfoErrorRunnable3 implements Runnable {
    final Audio20727 audio;

    TrackInfoErrorRunnable3(Audio20727 audio) {
        this.audio = audio;
    }

    public final void run() {
        this.audio.removeDialog(Audio20727.GETTING_TRACK_INFO_DIALOG);
        // The loading dialog is removed before the message appears.
        Toast.makeText(this.audio, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
    }
}
