package com.mivorio.dev225140.app214200;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final Audio20727 audio;

    DialogClickListener(Audio20727 audio) {
        this.audio = audio;
    }

    /**
     * Any button clears showingTrackInfo; which button was pressed is not checked.
     */
    public final void onClick(DialogInterface dialog, int which) {
        this.audio.showingTrackInfo = false;
    }
}
