/*
 * Receives metadata resolved for the captured item and shows it in the track info dialog. Every
 * trackInfo field on the activity is set before showDialog opens the dialog.
 */
package com.mivorio.dev225140.app214200;

final class TrackInfoCallback2 implements InfoCallback {
	
	final Audio20727 activity;
	final AudioItem item;
	
	TrackInfoCallback2(final Audio20727 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	/**
	 * Swaps the loading dialog for the info dialog. A null result still opens it, with
	 * artist, album and year left blank.
	 */
	public final void onMetadataLoaded(final ResolvedItem rItem) {
		activity.removeDialog(Audio20727.GETTING_TRACK_INFO_DIALOG);
		Audio20727.clearTrackInfoItem(activity);
		activity.trackInfoTitle = item.getTitle();
		if (rItem != null) {
			activity.trackInfoArtist = rItem.getArtist();
			activity.trackInfoAlbum = rItem.getAlbum();
			activity.trackInfoYear = rItem.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		// The stream status text is always emptied, so nothing from an earlier stream lookup
		// carries into this dialog.
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		Audio20727.resetTrackInfoScrollY(activity);
		activity.showingTrackInfo = true;
		// The load task is cleared only once all fields are set, right before the dialog is shown.
		Audio20727.clearTrackLoadTask(activity);
		activity.showDialog(Audio20727.TRACK_INFO_DIALOG);
	}
}
