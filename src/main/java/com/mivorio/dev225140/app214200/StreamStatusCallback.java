/*
 * Fills the track info dialog from loaded stream status and shows it. After the loading dialog is
 * removed, a usable StreamInfo adds the current song below the item title. It also builds a status
 * block of online state, listener counts and bitrate into trackInfoShoutcast. A null result, or
 * the StreamInfo.empty() instance, falls back to the item title with no status text. Artist, album
 * and year are always blanked.
 */
package com.mivorio.dev225140.app214200;

final class StreamStatusCallback implements StreamInfoListener {
	
	final Audio20727 activity;
	final AudioItem item;
	
	StreamStatusCallback(final Audio20727 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	public final void onStreamInfoLoaded(final StreamInfo sInfo) {
		activity.removeDialog(Audio20727.GETTING_TRACK_INFO_DIALOG);
		Audio20727.clearTrackInfoItem(activity);
		if (sInfo != null && sInfo != StreamInfo.empty()) {
			final String lineSep = System.getProperty("line.separator");
			if (sInfo.getSongTitle().length() > 0) {
				// Example: title Radio and song Tune give Radio, a blank line, then Tune. An empty
				// song title leaves the title as it is.
				activity.trackInfoTitle = item.getTitle() + lineSep + lineSep + sInfo.getSongTitle();
			} else {
				activity.trackInfoTitle = item.getTitle();
			}
			
			final StringBuilder trackInfo = new StringBuilder();
			trackInfo.append(sInfo.isOnline() ? "Status: online" : "Status: offline").append(lineSep)
				.append("Current Listeners: ").append(sInfo.getCurrentListeners())
				.append(" (").append(sInfo.getUniqueListeners()).append(" unique)")
				.append(lineSep)
				.append("Peak Listeners: ").append(sInfo.getPeakListeners())
				.append(lineSep)
				.append("Max Listeners: ").append(sInfo.getMaxListeners())
				.append(lineSep)
				.append("Bitrate: ").append(sInfo.getBitrate());
			activity.trackInfoShoutcast = trackInfo.toString();
		} else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
		Audio20727.resetTrackInfoScrollY(activity);
		activity.showingTrackInfo = true;
		Audio20727.clearTrackLoadTask(activity);
		activity.showDialog(Audio20727.TRACK_INFO_DIALOG);
	}
}
