/*
 * Opens the info dialog for an item without fetched metadata. It removes the loading dialog,
 * clears the pending item and task, fills only title and description from the item, blanks the
 * other fields and resets the scroll position.
 */
package com.mivorio.dev225140.app214200;

final class ShowInfoRunnable implements Runnable {
    final Audio20727 audio;
    final AudioItem item;

    ShowInfoRunnable(Audio20727 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    public final void run() {
        this.audio.removeDialog(Audio20727.GETTING_TRACK_INFO_DIALOG);
        Audio20727.clearTrackInfoItem(this.audio);
        Audio20727.clearTrackLoadTask(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        Audio20727.resetTrackInfoScrollY(this.audio);
        // The flag is already true when showDialog runs, the same order the metadata listeners
        // use.
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(Audio20727.TRACK_INFO_DIALOG);
    }
}
