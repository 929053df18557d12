package com.mivorio.dev225140.app214200;

final class ShowInfoRunnable implements Runnable {
    final Audio20729 audio;
    final AudioItem item;

    ShowInfoRunnable(Audio20729 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    /**
     * Shows the info dialog with only title and description, clearing the other fields so nothing
     * stays from an earlier item.
     */
    public final void run() {
        this.audio.removeDialog(3);
        Audio20729.access$4200(this.audio);
        Audio20729.access$4900(this.audio);
        this.audio.infoTitle = this.item.getTitle();
        this.audio.infoArtist = "";
        this.audio.infoAlbum = "";
        this.audio.infoYear = "";
        this.audio.infoStatus = "";
        this.audio.infoDescription = this.item.getDescription();
        Audio20729.access$4600(this.audio);
        this.audio.infoDialogShown = true;
        this.audio.showDialog(2);
    }
}
