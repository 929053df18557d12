/*
 * Copies the service's playback position to the seek bar and the time label. While playing, it
 * reposts activity.progressTicker on the seek bar one second later, so updates repeat until
 * playback stops.
 */
package com.mivorio.dev225140.app214200;

final class ProgressUpdateRunnable implements Runnable {
	
	final Audio20727 activity;
	
	ProgressUpdateRunnable(final Audio20727 activity) {
		this.activity = activity;
	}

	public final void run() {
		if (activity.audioService != null) {
			if (activity.seekBar != null) {
				final int pos = activity.audioService.getPosition();
				// A position of -1 still goes to the seek bar, but the label shows 0:00.
				if (pos != -1) {
					activity.seekBar.setProgress(pos);
					Audio20727.showCurrentTime(activity, Audio20727.formatTime(pos));
				} else {
					activity.seekBar.setProgress(pos);
					Audio20727.showCurrentTime(activity, "0:00");
				}
				if (activity.audioService.isPlaying()) {
					activity.seekBar.postDelayed(activity.progressTicker, 1000);
				}
			} else {
				Audio20727.isSeekBarWarningEnabled();
			}
		}
	}
}
