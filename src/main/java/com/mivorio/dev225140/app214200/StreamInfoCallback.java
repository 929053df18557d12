/*
 * Fills the activity's track-info fields for one stream item from loaded stream statistics and
 * then opens the track-info dialog. Artist, album and year are always cleared, and the description
 * always comes from the item.
 */
package com.mivorio.dev225140.app214200;

final class StreamInfoCallback implements StreamInfoListener {
   final AudioItem item;
   final Audio20727 audio;

   StreamInfoCallback(Audio20727 audio, AudioItem item) {
      this.audio = audio;
      this.item = item;
   }

   @Override
   public final void onStreamInfoLoaded(StreamInfo info) {
      // The loading dialog is dismissed before the track info is filled in, and the info dialog
      // shows it at the end.
      this.audio.removeDialog(Audio20727.GETTING_TRACK_INFO_DIALOG);
      Audio20727.clearTrackInfoItem(this.audio);
      // A null result and the shared empty StreamInfo both count as no data. The title is then the
      // item's alone and the statistics text is blank.
      if(info != null && info != StreamInfo.empty()) {
         String separator = System.getProperty("line.separator");
         // A non-empty song title goes under the item title: item title, two line separators, then
         // the song title.
         if(info.getSongTitle().length() > 0) {
            this.audio.trackInfoTitle = this.item.getTitle() + separator + separator + info.getSongTitle();
         } else {
            this.audio.trackInfoTitle = this.item.getTitle();
         }

         String status;
         // Any nonzero status counts as online.
         if(info.getStatus() != 0) {
            status = "Status: online";
         } else {
            status = "Status: offline";
         }

         // Five lines: status, current listeners with the unique count in parentheses, peak, max
         // and bitrate. For example, 12 current and 9 unique gives "Current Listeners: 12 (9
         // unique)".
         this.audio.trackInfoShoutcast = new StringBuilder().append(status).append(separator)
               .append("Current Listeners: ").append(info.getCurrentListeners()).append(" (")
               .append(info.getUniqueListeners()).append(" unique)").append(separator)
               .append("Peak Listeners: ").append(info.getPeakListeners()).append(separator)
               .append("Max Listeners: ").append(info.getMaxListeners()).append(separator)
               .append("Bitrate: ").append(info.getBitrate()).toString();
      } else {
         this.audio.trackInfoTitle = this.item.getTitle();
         this.audio.trackInfoShoutcast = "";
      }

      // Assigned on every call, so values from a previously shown track never carry over.
      this.audio.trackInfoArtist = "";
      this.audio.trackInfoAlbum = "";
      this.audio.trackInfoYear = "";
      this.audio.trackInfoDescription = this.item.getDescription();
      Audio20727.resetTrackInfoScrollY(this.audio);
      // The flag is set and the load task cleared before the dialog is requested.
      this.audio.showingTrackInfo = true;
      Audio20727.clearTrackLoadTask(this.audio);
      this.audio.showDialog(Audio20727.TRACK_INFO_DIALOG);
   }
}
