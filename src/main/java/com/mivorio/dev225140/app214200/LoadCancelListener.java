package com.mivorio.dev225140.app214200;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener {
    final Audio20727 audio;

    LoadCancelListener(Audio20727 audio) {
        this.audio = audio;
    }

    /**
     * Cancels the pending info task with interruption and removes the loading dialog. Does nothing when
     * there is no task.
     */
    public final void onCancel(DialogInterface dialog) {
        if (this.audio.trackLoadTask != null) {
            this.audio.trackLoadTask.cancel(true);
            Audio20727.clearTrackLoadTask(this.audio);
            Audio20727.clearTrackInfoItem(this.audio);
            this.audio.removeDialog(Audio20727.GETTING_TRACK_INFO_DIALOG);
        }
    }
}
