/*
 * Handles the stream status reply for the item whose info was requested. The item supplies title
 * and description, while the reply adds the current song title and listener statistics. The
 * pending item and load task are both cleared before the dialog opens.
 */
package com.mivorio.dev225140.app214200;

/**
 * Fills the info fields from a stream info reply and opens the info dialog.
 */
final class TrackInfoListener implements StreamInfoListener {
    final Audio20727 audio;
    final AudioItem item;

    TrackInfoListener(Audio20727 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    public final void onStreamInfoLoaded(StreamInfo info) {
        this.audio.removeDialog(Audio20727.GETTING_TRACK_INFO_DIALOG);
        Audio20727.clearTrackInfoItem(this.audio);
        // A null reply or the empty reply falls back to the item title alone, with no status
        // block.
        if (info == null || info == StreamInfo.empty()) {
            this.audio.trackInfoTitle = this.item.getTitle();
            this.audio.trackInfoShoutcast = "";
        } else {
            // The platform line separator builds the multi-line text; a nonempty song title
            // follows a blank line after the item title.
            String lineEnd = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                this.audio.trackInfoTitle = this.item.getTitle() + lineEnd + lineEnd + info.getSongTitle();
            } else {
                this.audio.trackInfoTitle = this.item.getTitle();
            }
            // Example: status 1 with 12 current and 9 unique listeners gives the lines "Status:
            // online" and "Current Listeners: 12 (9 unique)"; any nonzero status counts as online.
            this.audio.trackInfoShoutcast = (info.getStatus() != 0 ? "Status: online" : "Status: offline") + lineEnd + "Current Listeners: " + info.getCurrentListeners() + " (" + info.getUniqueListeners() + " unique)" + lineEnd + "Peak Listeners: " + info.getPeakListeners() + lineEnd + "Max Listeners: " + info.getMaxListeners() + lineEnd + "Bitrate: " + info.getBitrate();
        }
        // Artist, album and year are blanked on both paths.
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        Audio20727.resetTrackInfoScrollY(this.audio);
        this.audio.showingTrackInfo = true;
        Audio20727.clearTrackLoadTask(this.audio);
        this.audio.showDialog(Audio20727.TRACK_INFO_DIALOG);
    }
}
