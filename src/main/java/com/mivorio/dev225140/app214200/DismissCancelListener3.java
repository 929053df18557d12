package com.mivorio.dev225140.app214200;

import android.content.DialogInterface;

final class DismissCancelListener3 implements DialogInterface.OnCancelListener {
    final Audio20727 audio;

    DismissCancelListener3(Audio20727 audio) {
        this.audio = audio;
    }

    /**
     * Cancelling the dialog clears showingTrackInfo, as a button click does.
     */
    public final void onCancel(DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
