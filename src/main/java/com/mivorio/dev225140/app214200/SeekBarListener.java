/*
 * Reacts only to changes made by the user while a service is bound. It seeks the service when
 * activity.isPlayingPlaylist() is true, and it always updates the time label.
 */
package com.mivorio.dev225140.app214200;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	
	final Audio20727 activity;
	
	SeekBarListener(final Audio20727 activity) {
		this.activity = activity;
	}

	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		if (fromUser && activity.audioService != null) {
			if (activity.isPlayingPlaylist())
				activity.audioService.seekTo(progress);
			Audio20727.showCurrentTime(activity, Audio20727.formatTime(progress));
		}
	}
	
	/**
	 * Touch start and stop need no handling.
	 */
	public final void onStartTrackingTouch(final SeekBar seekBar) {}
	public final void onStopTrackingTouch(final SeekBar seekBar) {}
}
