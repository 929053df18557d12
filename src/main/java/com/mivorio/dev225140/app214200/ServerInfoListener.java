/*
 * Fills the track info fields from a metadata reply for one item and opens the info dialog. The
 * loading dialog is removed first; title and description come from the item, while artist, album
 * and year come from the reply.
 */
package com.mivorio.dev225140.app214200;

final class ServerInfoListener implements InfoCallback {
    final Audio20727 audio;
    final AudioItem item;

    ServerInfoListener(Audio20727 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    public final void onMetadataLoaded(ResolvedItem resolved) {
        this.audio.removeDialog(Audio20727.GETTING_TRACK_INFO_DIALOG);
        Audio20727.clearTrackInfoItem(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        // A null reply blanks artist, album and year instead of keeping values left over from an
        // earlier item.
        if (resolved != null) {
            this.audio.trackInfoArtist = resolved.getArtist();
            this.audio.trackInfoAlbum = resolved.getAlbum();
            this.audio.trackInfoYear = resolved.getYear();
        } else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        // A metadata reply carries no stream status, so the status text is always cleared.
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        Audio20727.resetTrackInfoScrollY(this.audio);
        // The flag is set before the load state is cleared and the info dialog is shown.
        this.audio.showingTrackInfo = true;
        Audio20727.clearTrackLoadTask(this.audio);
        this.audio.showDialog(Audio20727.TRACK_INFO_DIALOG);
    }
}
