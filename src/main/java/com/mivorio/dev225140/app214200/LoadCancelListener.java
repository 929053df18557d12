package com.mivorio.dev225140.app214200;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio20729 audio;

    LoadCancelListener(Audio20729 audio) {
        this.audio = audio;
    }

    /**
     * Cancels the pending info task with interruption and removes dialog 3. Does nothing when
     * there is no task.
     */
    public final void onCancel(DialogInterface dialog) {
        if (this.audio.infoTask != null) {
            this.audio.infoTask.cancel(true);
            Audio20729.access$4900(this.audio);
            Audio20729.access$4200(this.audio);
            this.audio.removeDialog(3);
        }
    }
}
