package com.mivorio.dev225140.app214200;

import android.widget.SeekBar;

final class SeekBarListener2 implements SeekBar.OnSeekBarChangeListener {
	
	final Audio20728 activity;
	
	SeekBarListener2(final Audio20728 activity) {
		this.activity = activity;
	}

	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		// Only user drags act, so progress set by playback updates never seeks the service.
		if (fromUser && activity.audioService != null) {
			if (activity.isPlayingPlaylist())
				activity.audioService.seekTo(progress);
			// The time label follows the drag even when no playlist is playing.
			Audio20728.showCurrentTime(activity, Audio20728.formatTime(progress));
		}
	}
	
	public final void onStartTrackingTouch(final SeekBar seekBar) {}
	public final void onStopTrackingTouch(final SeekBar seekBar) {}
}
