/*
 * Turns the audio service's broadcasts into updates of the Audio20727 player screen. State changes
 * set the play/pause buttons, the blinking, the seek bar and the title. Position changes move the
 * seek bar and the time text, now-playing text sets the title, and error broadcasts show their
 * message. Every broadcast is dropped while the activity is not playing a playlist.
 */
package com.mivorio.dev225140.app214200;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class AudioServiceReceiver extends BroadcastReceiver {
		/**
		 * Every update goes through this activity's views and static helpers.
		 */
		final Audio20727 activity;

		public AudioServiceReceiver(Audio20727 activity){
			super();
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(!activity.isPlayingPlaylist()){
				return;
			}
			if("com.mivorio.dev225140.app214200.broadcast.STATE_CHANGED".equals(action)){
				String playbackStateName = intent.getStringExtra("com.mivorio.dev225140.app214200.extra.STATE");
				intent.getIntExtra("com.mivorio.dev225140.app214200.extra.PLAYER_TYPE", 0);
				// A missing or unknown state name makes valueOf throw, so senders must put a
				// PlaybackState constant's name in the STATE extra.
				PlaybackState playbackState = PlaybackState.valueOf(playbackStateName);
				switch (playbackState){
				case Preparing:
					if(activity.audioService != null){
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					Audio20727.showPlayPauseButtons(activity, true);
					Audio20727.stopBlinking(activity);
					if(activity.seekBar != null){
						// A track being prepared starts from position 0, shown as "0:00", until
						// its first position broadcast arrives.
						activity.seekBar.setProgress(0);
					}
					Audio20727.showCurrentTime(activity, "0:00");
					break;
				case Stopped:
					Audio20727.resetSeekBar(activity);
					Audio20727.showPlayPauseButtons(activity, false);
					Audio20727.stopBlinking(activity);
					// The title is cleared on stop unless statusText equals the no-track string,
					// so that placeholder stays.
					if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))){
						activity.setTrackTitle("");
					}

					break;
				case Playing:
					Audio20727.isSeekBarRefreshEnabled();
					activity.refreshSeekBar();
					Audio20727.showPlayPauseButtons(activity, true);
					Audio20727.stopBlinking(activity);
					break;
				case Paused:
					Audio20727.showPlayPauseButtons(activity, false);
					Audio20727.startBlinking(activity);
					break;
				default:
					break;
				}
				//Refresh the list so download indicators are updated as playback state changes.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if(adapter != null){
					adapter.notifyDataSetChanged();
				}
			}else if("com.mivorio.dev225140.app214200.broadcast.POSITION_CHANGED".equals(action)){
					if (activity.seekBar != null) {
						int seekPosition = intent.getIntExtra(
								"com.mivorio.dev225140.app214200.extra.SEEK_POSITION", 0);
						// The same position value drives both the bar and the formatted time text.
						activity.seekBar.setProgress(seekPosition);
						Audio20727.showCurrentTime(activity, Audio20727.formatTime(seekPosition));
					} else {
						Audio20727.isSeekBarWarningEnabled();
					}
			}else if("com.mivorio.dev225140.app214200.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)){
				Audio20727.isNowPlayingUpdateEnabled();
				String nowPlaying = intent.getStringExtra("com.mivorio.dev225140.app214200.extra.NOW_PLAYING_TEXT");
				// Missing or empty text shows the no-track string; while the service is stopped,
				// real text becomes "" unless statusText already equals the no-track string.
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = activity.getString(R.string.no_track);
				} else if(activity.audioService != null){
					PlaybackState state = activity.audioService.getState();
					if(state == PlaybackState.Stopped){
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							nowPlaying = "";
						}
					}
				}
				activity.setTrackTitle(nowPlaying);
				activity.supportInvalidateOptionsMenu();
			}else if(!"com.mivorio.dev225140.app214200.broadcast.TRACK_CHANGED".equals(action)
					&& "com.mivorio.dev225140.app214200.broadcast.ERROR".equals(action)){
				String message = intent.getStringExtra("com.mivorio.dev225140.app214200.extra.ERROR_MESSAGE");
				if(message != null){
					activity.setTrackTitle(message);
				}
			}
		}
	}
