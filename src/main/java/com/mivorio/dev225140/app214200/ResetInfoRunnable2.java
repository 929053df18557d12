/*
 * Shows the track info dialog for the captured item with only its title and description. It first
 * removes the loading dialog and calls clearTrackInfoItem and clearTrackLoadTask. It then blanks
 * the artist, album, year and stream text, resets the scroll offset, sets showingTrackInfo and
 * opens TRACK_INFO_DIALOG.
 */
package com.mivorio.dev225140.app214200;

final class ResetInfoRunnable2 implements Runnable {
	
	final Audio20727 activity;
	final AudioItem item;
	
	ResetInfoRunnable2(final Audio20727 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	public final void run() {
		activity.removeDialog(Audio20727.GETTING_TRACK_INFO_DIALOG);
		Audio20727.clearTrackInfoItem(activity);
		Audio20727.clearTrackLoadTask(activity);
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		Audio20727.resetTrackInfoScrollY(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(Audio20727.TRACK_INFO_DIALOG);
	}		
}
