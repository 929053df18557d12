package com.mivorio.dev225140.app214200;

final class ServerInfoListener implements InfoCallback {
    final Audio20729 audio;
    final AudioItem item;

    ServerInfoListener(Audio20729 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    /**
     * Fills the info fields from a resolved item; a null result leaves artist, album and year
     * blank. The status text is always empty here.
     */
    public final void onInfoReceived(ResolvedItem resolved) {
        this.audio.removeDialog(3);
        Audio20729.access$4200(this.audio);
        this.audio.infoTitle = this.item.getTitle();
        if (resolved != null) {
            this.audio.infoArtist = resolved.getArtist();
            this.audio.infoAlbum = resolved.getAlbum();
            this.audio.infoYear = resolved.getYear();
        } else {
            this.audio.infoArtist = "";
            this.audio.infoAlbum = "";
            this.audio.infoYear = "";
        }
        this.audio.infoStatus = "";
        this.audio.infoDescription = this.item.getDescription();
        Audio20729.access$4600(this.audio);
        // The flag is set before the load state is cleared and dialog 2 is shown.
        this.audio.infoDialogShown = true;
        Audio20729.access$4900(this.audio);
        this.audio.showDialog(2);
    }
}
