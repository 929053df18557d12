/*
 * Drives a playlist screen for bundled audio tracks: it builds or loads the playlist, shows it in
 * a list, and turns taps, context-menu picks and control buttons into intents for a playback
 * service and an audio cache service. In onStart it binds both services and registers receivers
 * for playback, ringtone and playlist-manager broadcasts, and onStop undoes all of it, so service
 * and receiver references are valid only between the two. Tracks that need expanding are loaded,
 * expanded and saved by a separate playlist-manager service, and its replies come back through the
 * registered receiver. Shuffle and repeat modes persist in a shared preferences file and are
 * pushed to both the activity's playlist and the service's copy. Track-info dialog state,
 * refresh-spinner state and list scroll position are saved and restored across configuration
 * changes.
 */
package com.mivorio.dev225140.app214200;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * Several fields and the static helpers at the end are package-private so that the receiver,
 * callback and runnable classes built with this activity can read and update its state.
 */
public class Audio20727 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Dialog ids passed to showDialog; onCreateDialog builds each dialog once and onPrepareDialog
	 * refills it every time it is shown.
	 */
	static final int GETTING_TRACK_INFO_DIALOG = 3;
	static final int TRACK_INFO_DIALOG = 2;
	private static final int LICENSE_DIALOG = 0;
	private static final String PLAYLIST_FILENAME = "Audio20727_playlist.json";

	/**
	 * Context-menu group ids choose the action in onContextItemSelected, while each menu item's
	 * own id carries the list position of the row it was opened on.
	 */
	static final int RINGTONE_CONTEXT_MENU_GROUP_ID = 1;
	static final int NOTIFICATION_CONTEXT_MENU_GROUP_ID = 2;
	static final int ALARM_CONTEXT_MENU_GROUP_ID = 3;
	static final int SHARE_CONTEXT_MENU_GROUP_ID = 4;
	private static final int TRACK_INFO_CONTEXT_MENU_GROUP_ID = 6;
	private static final int PLAY_AS_PRIMARY_CONTEXT_MENU_GROUP_ID = 14;
	private static final int PLAY_AS_SECONDARY_CONTEXT_MENU_GROUP_ID = 15;
	private static final int PAUSE_CONTEXT_MENU_GROUP_ID = 16;
	private static final int STOP_CONTEXT_MENU_GROUP_ID = 17;
	private static final int RESET_CONTEXT_MENU_GROUP_ID = 18;
	private static final int DELETE_FROM_CACHE_CONTEXT_MENU_GROUP_GROUP_ID = 19;
	private static final int DOWNLOAD_CONTEXT_MENU_GROUP_ID = 11;
	private static final int DOWNLOAD_AND_PLAY_CONTEXT_MENU_GROUP_ID = 12;
	private static final int STOP_DOWNLOAD_CONTEXT_MENU_GROUP_ID = 13;

	/**
	 * A value of -1 means the theme has not been resolved yet; onCreate fills it from
	 * ActionBarHelper only in that case.
	 */
	int themeId = -1;

	static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
	static final String REPEAT_MODE_KEY = "REPEAT_MODE";
	static final String LIST_INDEX_KEY = "listIndex";
	static final String LIST_TOP_KEY = "listTop";
	static final String CURRENT_TRACK_INDEX_KEY = "currentTrack";
	static final String PLAYER_STATE_KEY = "playerState";

	private StreamType streamType = StreamType.STREAM;
	/**
	 * The activity's own copy of the tracks; the playback service may hold a different playlist,
	 * and isPlayingPlaylist compares their sources to decide which one a control acts on.
	 */
	Playlist playlist;
	/**
	 * True while the track-info dialog is meant to be showing; it is saved with the instance state
	 * and decides whether onPrepareDialog fills the dialog.
	 */
	boolean showingTrackInfo;
	boolean serviceBound;
	/**
	 * The running metadata loader for the track-info dialog; onDestroy cancels it and the static
	 * helper clears it.
	 */
	Cancellable trackLoadTask;
	private PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Set when the track list needs the playlist manager to expand it; it gates loading in
	 * onCreate, reloading in onRestart and saving in onStop.
	 */
	private boolean playlistExpandable;
	private View trackInfoView;
	private Toast toast = null;

	/**
	 * List scroll state carried from onRestoreInstanceState to onResume, where it is applied once
	 * and cleared.
	 */
	private Parcelable listState;
	private SetRingtoneReceiver ringtoneReceiver;
	/**
	 * connected marks a live playback binding, and bindPending marks a bind request already made;
	 * together they stop onStart and playTrack from binding twice, and onStop resets both.
	 */
	boolean connected = false;
	private boolean bindPending = false;
	AudioService audioService;
	AudioCacheService cacheService;
	private ServiceConnection playbackConnection = new PlaybackServiceConnection(
			this);
	private ServiceConnection cacheConnection = new CacheServiceConnection(
			this);
	/**
	 * Holds the result of bindService, so a failed cache bind is tried again on the next onStart
	 * and only a successful one is unbound in onStop.
	 */
	private boolean cacheBindRequested;

	/**
	 * These flags decide which context-menu entries and the share action are offered; the
	 * selection handler checks the same flags again before acting.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareContextEnabled = true;
	private boolean shareMenuEnabled = true;
	/**
	 * The refresh action item from the options menu, or null when the menu has not been created or
	 * refresh is not offered.
	 */
	private MenuItem refreshItem;
	/**
	 * Remembers a request to show the refresh spinner made before refreshItem existed;
	 * onCreateOptionsMenu shows the spinner once the item is available.
	 */
	private boolean progressPending;
	/**
	 * Decides whether the refresh item stays in the options menu; it is saved with the instance
	 * state.
	 */
	private boolean refreshNeeded;
	private AudioServiceReceiver audioServiceReceiver;
	private TextView trackTitleView;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private boolean retainingConfig;
	private ImageView frostingView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private CacheRefreshTask loadTask;
	/**
	 * Offset added to list positions to get playlist indexes.
	 */
	private int listOffset;

	/**
	 * Blinks the loading indicator through BlinkTask; startBlinking and stopBlinking drive it.
	 */
	RepeatingTask loadingIndicator = new RepeatingTask(
			new BlinkTask(this));

	boolean blinkVisible = false;

	CacheHost expandTask;
	private final Handler handler = new Handler();
	Runnable progressTicker = new ProgressUpdater(this);
	/**
	 * Track-info dialog content is kept in these fields, rather than only in the views, so it
	 * survives recreation through the saved instance state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	AudioItem trackInfoItem;
	String statusText;
	int trackInfoScrollY;

	/**
	 * Builds the share text for one item: the listening-to prefix plus the title, then the
	 * non-empty album, artist and year in parentheses with comma separators, then the URI for live
	 * streams. Example: title "Song", no album, artist "A", year "1999" gives "<listening_to> Song
	 * (A, 1999)". Without a title it falls back to the prefix plus the URI, and it returns an
	 * empty string for a null item or one with neither title nor URI.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String nowPlaying = "";
		if (item != null) {
			String listeningTo = this.getString(R.string.listening_to);
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				nowPlaying = listeningTo + " " + title;
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// The parentheses are added only if at least one of the three fields is present,
				// so a title alone produces no empty "()".
				if (hasAlbum || hasArtist || hasYear) {
					nowPlaying += " (";
					if (hasAlbum) {
						nowPlaying += album;
						if (hasArtist) {
							nowPlaying += ", " + artist;
						}
						if (hasYear) {
							nowPlaying += ", " + year;
						}
					} else if (hasArtist) {
						nowPlaying += artist;
						if (hasYear) {
							nowPlaying += ", " + year;
						}
					} else if (hasYear) {
						nowPlaying += year;
					}
					nowPlaying += ")";
				}
				// The URI is added only in the branch that has a title; an item without a title
				// already ends with its URI.
				if (item.isLiveStream()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += item.getUri();
				}
			} else {
				String uriString = item.getUri();
				if (uriString != null && uriString.length() > 0) {
					nowPlaying = listeningTo + " " + item.getUri();
				}
			}
		}
		return nowPlaying;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Maps the control-bar views to actions. Play, pause and stop always go to the playback
	 * service as intents; previous and next go to the service only when it is playing this
	 * activity's playlist, and otherwise they just move the local current index and redraw the
	 * list.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			// Play first hands the activity's playlist to the service, so it starts this list even
			// if the service held another one.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.applyPlaylist();
					Intent intent = new Intent(audioService.getPlayAction());
					// With no playlist the track index defaults to 0.
					intent.putExtra("com.mivorio.dev225140.app214200.extra.TRACK_INDEX", playlist != null ? playlist
							.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev225140.app214200.extra.PLAYER_TYPE",
							0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// isPlayingPlaylist also ensures audioService is non-null before it is used in
				// this branch.
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToPrevious();
					BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToNext(TrackAdvance.MANUAL);
					BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}

				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles between the two orders, using the stored mode rather than the
				// playlist's own order as the current state.
				PlayOrder playlistMode = loadShuffleMode();
				if (playlistMode == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a
				// toast at each step.
				RepeatMode repeatMode = loadRepeatMode();
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							"Repeating current song.");
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							"Repeating all songs.");
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, "Repeat is off.");
					break;
				default:
					break;
				}

			}
		}
	}

	/**
	 * The item id holds the list position stored when the menu was built, and -1 marks an item
	 * without one, which goes to the superclass. Adding listOffset turns the list position into a
	 * playlist index before the group id selects the action.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean r = true;
		int position = item.getItemId();
		if (position != -1) {
			final int adjustedPosition = listOffset + position;
			switch (item.getGroupId()) {
			case RINGTONE_CONTEXT_MENU_GROUP_ID:
				if (ringtoneEnabled) {
					setRingtone(adjustedPosition, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case NOTIFICATION_CONTEXT_MENU_GROUP_ID:
				if (notificationEnabled) {
					setRingtone(adjustedPosition,
							RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case ALARM_CONTEXT_MENU_GROUP_ID:
				if (alarmEnabled) {
					setRingtone(adjustedPosition, RingtoneManager.TYPE_ALARM);
				}
				break;
			// Shares a text intent for the chosen track, using the listening-to prefix plus the
			// app name when the item yields no text.
			case SHARE_CONTEXT_MENU_GROUP_ID:
				if (shareContextEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(adjustedPosition);
						if (item2 != null) {
							String nowPlaying = buildNowPlayingText(item2);
							if (nowPlaying.length() == 0) {
								String appName = ActionBarHelper.getAppName(
										this, themeId);
								nowPlaying = this.getString(R.string.listening_to) + " " + appName;
							}
							intent = new Intent("android.intent.action.SEND");
							intent.setType("text/plain");
							intent.putExtra("android.intent.extra.TEXT",
									nowPlaying);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_attached_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;

			// Stores the item and shows the progress dialog; onPrepareDialog for that dialog then
			// starts the matching metadata loader.
			case TRACK_INFO_CONTEXT_MENU_GROUP_ID:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(adjustedPosition);
					if (item2 != null) {
						item2.getTrackType().isStream();
						trackInfoItem = item2;
						showDialog(GETTING_TRACK_INFO_DIALOG);
					}
				}
				break;
			case PLAY_AS_PRIMARY_CONTEXT_MENU_GROUP_ID:
			case PLAY_AS_SECONDARY_CONTEXT_MENU_GROUP_ID:
				playTrack(adjustedPosition);
				break;
			case PAUSE_CONTEXT_MENU_GROUP_ID:
				// Pause, stop and reset act on the service only when it is playing this playlist
				// and the chosen row is its current track; for any other row pause and stop do
				// nothing.
				if (audioService != null && playlist != null) {
					if (playlist.hasSameSource(audioService.getPlaylist())
							&& playlist.isCurrentIndex(adjustedPosition)) {
						audioService.applyPlaylist();
						audioService.setResumePending(false);
						Intent intent = new Intent(audioService.getPauseAction());
						startService(intent);
					}
				}
				break;
			case STOP_CONTEXT_MENU_GROUP_ID:
				if (audioService != null && playlist != null) {
					if (playlist.hasSameSource(audioService.getPlaylist())
							&& playlist.isCurrentIndex(adjustedPosition)) {
						audioService.applyPlaylist();
						audioService.setResumePending(false);
						Intent intent = new Intent(audioService.getStopAction());
						startService(intent);
					}
				}
				break;
			// Reset seeks the service to 0 when the row is the playing track, and in every case
			// where a cache service is bound it sets the saved position of that track's state to
			// 0. The list is redrawn only when one of these happened.
			case RESET_CONTEXT_MENU_GROUP_ID:
				if (audioService != null && playlist != null) {
					boolean updateList = false;
					if (playlist.hasSameSource(audioService.getPlaylist())
							&& playlist.isCurrentIndex(adjustedPosition)) {
						audioService.applyPlaylist();
						audioService.setResumePending(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService
									.setPosition(
											playlist.getTrackState(adjustedPosition),
											0);
						}
						updateList = true;
					} else if (cacheService != null) {
						cacheService
								.setPosition(
										playlist.getTrackState(adjustedPosition),
										0);
						updateList = true;
					}
					if (updateList) {
						BaseAdapter adapter = (BaseAdapter) this
								.getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Cache deletion calls the bound cache service directly, or sends a DELETE intent when
			// it is not bound so the service starts and handles it.
			case DELETE_FROM_CACHE_CONTEXT_MENU_GROUP_GROUP_ID:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(adjustedPosition);
					if (item2 != null) {
						if (cacheService != null) {
							cacheService.deleteCache(item2.getUri());
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev225140.app214200.AudioCache.action.DELETE");
							intent.putExtra(
									"com.mivorio.dev225140.app214200.extra.FROM_URI",
									item2.getUri());
							startService(intent);
						}
					}
				}
				break;
			// Download is allowed only for downloadable items whose type is not a stream. The two
			// download entries differ only in the autoplay flag, false here and true for
			// download-and-play.
			case DOWNLOAD_CONTEXT_MENU_GROUP_ID:
				if (playlist != null) {
					AudioItem streamItem = playlist.getItem(adjustedPosition);
					if (streamItem != null && streamItem.isDownloadable()
							&& !streamItem.getTrackType().isStream()) {
						if (cacheService != null) {
							cacheService.download(streamItem.getUri(), false, false);
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev225140.app214200.AudioCache.action.DOWNLOAD");
							intent.putExtra(
									"com.mivorio.dev225140.app214200.extra.FROM_URI",
									streamItem
											.getUri());
							intent.putExtra(
									"com.mivorio.dev225140.app214200.extra.AUTOPLAY", false);

							startService(intent);
						}
					}
				}
				break;
			case DOWNLOAD_AND_PLAY_CONTEXT_MENU_GROUP_ID:
				if (playlist != null) {
					AudioItem streamItem = playlist.getItem(adjustedPosition);
					if (streamItem != null && streamItem.isDownloadable()
							&& !streamItem.getTrackType().isStream()) {
						if (cacheService != null) {
							cacheService.download(streamItem.getUri(), false, true);
						} else {
							Intent intent = new Intent(
									"com.mivorio.dev225140.app214200.AudioCache.action.DOWNLOAD");
							intent.putExtra(
									"com.mivorio.dev225140.app214200.extra.FROM_URI",
									streamItem
											.getUri());
							intent.putExtra(
									"com.mivorio.dev225140.app214200.extra.AUTOPLAY", true);

							startService(intent);
						}
					}
				}
				break;
			// Cancelling needs a bound cache service; without one this entry does nothing.
			case STOP_DOWNLOAD_CONTEXT_MENU_GROUP_ID:
				if (playlist != null && cacheService != null) {
					AudioItem item2 = playlist.getItem(adjustedPosition);
					if (item2 != null) {
						cacheService.cancelDownload(item2.getUri());
					}
				}
				break;
			default:
				r = super.onContextItemSelected(item);
				break;
			}
		} else {
			r = super.onContextItemSelected(item);
		}
		return r;
	}

	/**
	 * Sets up the layout, control listeners, theme and context menu, restores track-info and menu
	 * state from the bundle, and then gets a playlist either by asking the playlist manager to
	 * load or expand it or by building it straight from resource arrays.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The control bar is inflated into the stub; it is hidden if inflation yields no view.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();

			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setHomeEnabled(actionBar, false);
			ActionBarHelper.applyTheme(actionBar, themeId);
		}
		ListView listView = this.getListView();

		// The context menu is registered on the list so long-pressing a row calls
		// onCreateContextMenu with that row's position.
		this.registerForContextMenu(listView);
		final View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7f333333);
		}

		boolean restoringTrackInfo;
		// The keys read here must match the ones written in onSaveInstanceState. Track info is
		// being restored if a fetch was in progress or the dialog was showing.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			restoringTrackInfo = trackInfoItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (this.statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		} else {
			restoringTrackInfo = false;
		}

		long maxAgeMillis;
		// When the playlist manager is not already working for this screen, an expandable playlist
		// is loaded from its saved file, and anything else is built at once from the resource
		// arrays with the stored shuffle and repeat modes and attached to the list.
		if (!Audio20727_PlaylistManager.isActive(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio20727_track_types,
					R.array.Audio20727_track_files);
			if (playlistExpandable) {
				refreshNeeded = true;
				// Reload a saved playlist younger than one day unless track info is being restored.
				maxAgeMillis = !showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L;
				loadPlaylist(maxAgeMillis);
			} else {
				PlaylistBuilder builder = new PlaylistBuilder(this);
				playlist = builder
						.setPath("Audio20727/playlist_214200_225140_20727")
						.setTracks(
								this,
								R.array.Audio20727_track_files,
								R.array.Audio20727_track_titles,
								R.array.Audio20727_track_descriptions,
								R.array.Audio20727_track_types)
						.setUpdateMode(PlaylistUpdateMode.AUTOMATIC)
						.setPlayOrder(loadShuffleMode())
						.setRepeatMode(loadRepeatMode()).setOwner(getClass().getName()).build();
				refreshListAdapter(listView);
			}
		} else {
			// When the manager is already active, typically after a rotation, no second request is
			// sent; expandability is recomputed only on a fresh launch because otherwise it came
			// from the bundle.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio20727_track_types,
						R.array.Audio20727_track_files);
				refreshNeeded = playlistExpandable;
			}
			// The spinner request here is deferred through progressPending until the options menu
			// exists.
			if (Audio20727_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Makes the hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityHooks.onCreate(this);
		ThemeHelper.apply(this);
	}

	/**
	 * Builds the per-row menu only for a valid playlist index, storing the unadjusted list
	 * position as each item's id so onContextItemSelected can add listOffset again.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int adjustedPosition = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(adjustedPosition)) {
			AudioItem item = playlist.getItem(adjustedPosition);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				// Track info is offered only when the row has an item; otherwise the header falls
				// back to a generic title.
				menu.add(TRACK_INFO_CONTEXT_MENU_GROUP_ID,
						info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled) {
				menu.add(RINGTONE_CONTEXT_MENU_GROUP_ID, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(NOTIFICATION_CONTEXT_MENU_GROUP_ID, info.position,
						0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(ALARM_CONTEXT_MENU_GROUP_ID, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareContextEnabled) {
				menu.add(SHARE_CONTEXT_MENU_GROUP_ID, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Called once per dialog id; the views are reused on later showDialog calls, so per-show
	 * content belongs in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;
		switch (id) {
		case LICENSE_DIALOG:
			dialog = DialogFactory.createLicenseDialog(this);
			break;
		case TRACK_INFO_DIALOG:
			// trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach the
			// dialog's fields and its scroll view.
			trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);

			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(R.string.ok,
							new DismissClickListener(this))
					.setOnCancelListener(new DismissCancelListener(this));

			dialog = builder.create();
			break;
		// Cancelling the progress dialog goes through CancelLoadListener.
		case GETTING_TRACK_INFO_DIALOG:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog
					.setMessage(this.getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelLoadListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Inflates the ActionBarSherlock menu, wires the share action provider to the current share
	 * text, and keeps the refresh item only when refreshNeeded is set.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				// The provider keeps its share-target history in this file so recently used
				// targets are listed first.
				shareProvider.setShareHistoryFileName("share_history.xml");
				Intent sendIntent = buildShareIntent();
				shareProvider.setShareIntent(sendIntent);
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.addMenuItems(inflater, menu);
		// Capturing refreshItem here is what lets a deferred spinner request be carried out.
		if (refreshNeeded) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any running track-info load and drops references to the service and the frosting
	 * view's drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		if (trackLoadTask != null) {
			trackLoadTask.cancel(true);
			trackLoadTask = null;
		}
		this.trackInfoItem = null;
		audioService = null;

		if (frostingView != null) {
			frostingView.setImageDrawable(null);
			frostingView.setBackgroundDrawable(null);
			frostingView = null;
		}
	}

	/**
	 * A tap plays the tapped row; negative adjusted positions are ignored.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int adjustedPosition = listOffset + position;
		if (adjustedPosition >= 0) {
			playTrack(adjustedPosition);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Handles the action-bar items. Only items that set handled stop here; the shuffle entries
	 * leave it false, so those items are also passed to ActionBarHelper and then to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction());
				startService(intent);
			}
			handled = true;
			break;
		case R.id.refresh:
			// The scroll position is saved before expanding so the list can return to it when the
			// expanded playlist is attached.
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			Intent intent = buildShareIntent();
			startActivity(intent);
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			Toast.makeText(
					 this,
					 R.string.no_current_track_available,
					 Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			break;
		}

		return handled || ActionBarHelper.handleMenuItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	/**
	 * Makes the position the playlist's current index, hands the playlist to the service, and
	 * sends a play intent with that index. The item is read through the list adapter, so the
	 * position is expected to match the adapter's indexing.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem audioItem = (AudioItem) this.getListAdapter().getItem(
				position);
		if (audioItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.applyPlaylist();
				audioService.setResumePending(false);
				Intent intent = new Intent(audioService.getPlayAction());
				intent.putExtra("com.mivorio.dev225140.app214200.extra.TRACK_INDEX", position);
				startService(intent);

				// Clearing the cached title view makes the next refreshSeekBar rewrite the track
				// title.
				trackTitleView = null;
				// If the playback binding is not live yet, the play intent is reused to bind;
				// otherwise the seek bar is refreshed at once.
				if (!connected) {
					bindPending = true;
					bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
				} else {
					refreshSeekBar();
				}
			}
		}
	}

	/**
	 * Saves the list scroll position and current track every time the screen leaves the
	 * foreground.
	 */
	@Override
	protected void onPause() {
		ActivityHooks.beforePause();
		ActivityHooks.onPause(this);
		super.onPause();

		saveListPosition();

		retainingConfig = false;
	}

	/**
	 * Runs on every showDialog. For the info dialog it fills each field, hiding the heading,
	 * divider and text of any empty field; for the progress dialog it starts the loader that fits
	 * the item's kind.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == TRACK_INFO_DIALOG) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(this.getString(R.string.no_title));
					}
				}
				View infoView = trackInfoView.findViewById(R.id.artist_heading);
				View divider = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				// Artist, album, year, shoutcast and description all follow the same pattern: a
				// non-empty value shows the three views, while a null or empty one hides them.
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (infoView != null) {
						infoView.setVisibility(View.VISIBLE);
					}
					if (divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (infoView != null) {
						infoView.setVisibility(View.GONE);
					}
					if (divider != null) {
						divider.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				infoView = trackInfoView.findViewById(R.id.album_heading);
				divider = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (infoView != null) {
						infoView.setVisibility(View.VISIBLE);
					}
					if (divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (infoView != null) {
						infoView.setVisibility(View.GONE);
					}
					if (divider != null) {
						divider.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				infoView = trackInfoView.findViewById(R.id.year_heading);
				divider = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (infoView != null) {
						infoView.setVisibility(View.VISIBLE);
					}
					if (divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (infoView != null) {
						infoView.setVisibility(View.GONE);
					}
					if (divider != null) {
						divider.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				infoView = trackInfoView.findViewById(R.id.shoutcast_heading);
				divider = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (infoView != null) {
						infoView.setVisibility(View.VISIBLE);
					}
					if (divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (infoView != null) {
						infoView.setVisibility(View.GONE);
					}
					if (divider != null) {
						divider.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}

				infoView = trackInfoView.findViewById(R.id.description_heading);
				divider = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (infoView != null) {
						infoView.setVisibility(View.VISIBLE);
					}
					if (divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView view = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (view != null) {
							// The scroll is posted so it runs after layout, when the scroll view
							// can move to the saved offset.
							view.post(new ScrollToPositionRunnable(this, view));
						}
					}
				} else {
					if (infoView != null) {
						infoView.setVisibility(View.GONE);
					}
					if (divider != null) {
						divider.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == GETTING_TRACK_INFO_DIALOG) {
			// Streams go to RemoteInfoLoader with their URL, bundled assets to MetadataLoader with
			// an opened file descriptor, and other items to FileInfoLoader with their path; each
			// callback receives the activity and the item.
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getTrackType().isStream()) {
					this.trackInfoItem = item;
					StreamInfoCallback callback = new StreamInfoCallback(this, item);
					RemoteInfoLoader task = new RemoteInfoLoader(callback);
					trackLoadTask = task;
					String url = item.getUri();
					task.execute(url);
				} else {
					this.trackInfoItem = item;
					TrackInfoCallback callback = new TrackInfoCallback(this, item);
					if (item.isAsset()) {
						MetadataLoader task = new MetadataLoader(callback);
						trackLoadTask = task;
						AssetFileDescriptor afd = null;
						try {
							String fileName = item.getUri();
							// after a rotation the playlist may still be loading: its assets are in the bundled folder
							String folder = playlist != null ? playlist.getFolder() : "Audio20727/playlist_214200_225140_20727";

							// Example: folder "Audio20727/playlist_214200_225140_20727" and URI
							// "track.mp3" open the asset
							// "Audio20727/playlist_214200_225140_20727/track.mp3"; a null or empty
							// folder leaves the bare URI.
							if (folder != null && !"".equals(folder)) {
								fileName = folder + "/" + fileName;
							}
							afd = getAssets().openFd(fileName);
							task.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							trackLoadTask = null;
							this.trackInfoItem = null;
							if(handler != null){
								handler.post(new ResetInfoRunnable(this, item));
							}
						} 
					} else {
						FileInfoLoader task = new FileInfoLoader(callback);
						trackLoadTask = task;
						String[] fileNames = new String[1];
						fileNames[0] = item.getUri();
						task.execute(fileNames);
					}
				}
			} else {
				// With no item to look up, an error runnable is posted instead of starting a
				// loader.
				if(handler != null){
					handler.post(new TrackInfoErrorRunnable(this));
				}
			}
		}
	}

	/**
	 * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
	 * is shown; any unknown repeat mode checks the off entry.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeItem != null) {
			SubMenu subMenu = shuffleModeItem.getSubMenu();
			if (subMenu != null) {
				MenuItem modeItem = subMenu.findItem(loadShuffleMode() == PlayOrder.SEQUENTIAL
						? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);
				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}
		MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
		if (repeatModeItem != null) {
			SubMenu subMenu = repeatModeItem.getSubMenu();
			if (subMenu != null) {
				RepeatMode mode = loadRepeatMode();
				int id;
				switch (mode) {
				case OFF:
					id = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					id = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					id = R.id.repeat_mode_all;
					break;
				default:
					id = R.id.repeat_mode_off;
					break;
				}
				MenuItem modeItem = subMenu.findItem(id);
				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * On return from the stopped state, an expandable playlist is refreshed according to the
	 * manager's status: an expanded one is expanded again, and a saved one is reloaded if it is at
	 * most 86400000 ms (24 hours) old.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus status = Audio20727_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	/**
	 * Only the list state is taken here; the rest of the bundle is read in onCreate.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * The list state is applied after the adapter exists and then cleared, so it is used only
	 * once.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityHooks.onResume(this);
	}

	/**
	 * Sets a flag before the configuration change; onPause resets it.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();

	}

	/**
	 * The keys written here must match the ones onCreate reads. The dialog's scroll offset is
	 * captured only while it is showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		// The item is saved only while a fetch is in progress, so onCreate can tell a pending
		// fetch from a finished one.
		if (trackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription",
				trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady",
				progressPending);
		savedInstanceState.putBoolean("NeedRefreshAction", refreshNeeded);
		savedInstanceState.putBoolean("PlaylistIsExpandable",
				playlistExpandable);
		savedInstanceState.putString("StatusText", this.statusText);
	}

	/**
	 * Re-binds the playback and cache services, registers the three broadcast receivers, reloads
	 * the stream-type preference and refreshes the seek bar; every step is guarded so a repeated
	 * onStart does not bind or register twice.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		streamType = PodcastPreferences.getStreamType(this);
		// bindPending is set before binding so a second onStart before the connection completes
		// does not issue another bind.
		if (!connected && !bindPending) {
			bindPending = true;
			Intent intent = new Intent("com.mivorio.dev225140.app214200.audio.action.START");
			intent.putExtra("com.mivorio.dev225140.app214200.extra.PLAYER_TYPE",
					0);
			bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
		}
		if (!cacheBindRequested) {
			cacheBindRequested = bindService(new Intent("com.mivorio.dev225140.app214200.AudioCache.action.START"),
					cacheConnection, Context.BIND_AUTO_CREATE);
		}
		// The receiver field being null is the sign that it is not registered; onStop unregisters
		// it and sets the field back to null.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev225140.app214200.broadcast.STATE_CHANGED");
			intentFilter
					.addAction("com.mivorio.dev225140.app214200.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev225140.app214200.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev225140.app214200.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev225140.app214200.broadcast.ERROR");

			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev225140.app214200.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev225140.app214200.SetRingtoneService.ERROR");

			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}

		// Results from the playlist manager's load, save and expand requests arrive through these
		// broadcasts.
		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.mivorio.dev225140.app214200.Audio20727.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter
					.addAction("com.mivorio.dev225140.app214200.Audio20727.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter
					.addAction("com.mivorio.dev225140.app214200.Audio20727.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter
					.addAction("com.mivorio.dev225140.app214200.Audio20727.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev225140.app214200.Audio20727.PlaylistManager.broadcast.ERROR");

			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}
		// Called here so the seek bar and times reflect the service state as soon as the screen
		// starts.
		refreshSeekBar();
	}

	/**
	 * Saves an expandable playlist unless a save is already running, cancels the cache refresh
	 * task, unbinds both services, unregisters every receiver and drops view references that
	 * depend on a live service.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable) {
			if (!Audio20727_PlaylistManager.isSaving(this)) {
				savePlaylist();
			}
		}

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		// Unbinding only when connected avoids unbinding a connection that never completed.
		if (connected) {
			unbindService(playbackConnection);
			connected = false;
			bindPending = false;
		}
		if (cacheBindRequested) {
			unbindService(cacheConnection);
			cacheBindRequested = false;
			serviceBound = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Dropping the views forces refreshSeekBar and setTrackTitle to look them up again on the
		// next start.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();
		ActivityHooks.afterStop();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Asks the playlist manager to load the saved playlist file, accepting it only if it is
	 * younger than maxAgeMillis; the result arrives as a broadcast.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent(
				"com.mivorio.dev225140.app214200.Audio20727.PlaylistManager.action.LOAD", null, this,
				Audio20727_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev225140.app214200.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev225140.app214200.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(intent);
	}

	/**
	 * Creates the adapter on first use or swaps the playlist into the existing one, then scrolls
	 * back to the position saved by saveListPosition.
	 */
	private void refreshListAdapter(ListView listView) {
		if (listView != null) {
			ListAdapter listAdapter = getListAdapter();
			if (listAdapter == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this,
						playlist, R.layout.audio_list_row_audio20727
						);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// The defaults of 0 scroll to the top when no position was ever saved.
			SharedPreferences options = getPreferences(Context.MODE_PRIVATE);
			if (options != null) {
				int listIndex = options.getInt(
						LIST_INDEX_KEY, 0);
				int listTop = options.getInt(LIST_TOP_KEY, 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
		}
	}

	/**
	 * Stores the first visible row and its pixel offset, plus the playlist's player state and
	 * current index, in this activity's private preferences.
	 */
	private void saveListPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View listTopView = getListView().getChildAt(0);
		// The top child's offset is usually zero or negative when the first row is partly scrolled
		// off; with no children 0 is used.
		int listTop = listTopView == null ? 0 : listTopView.getTop();
		SharedPreferences options = getPreferences(Context.MODE_PRIVATE);
		if (options != null) {
			SharedPreferences.Editor editor = options.edit();
			if (editor != null) {
				editor.putInt(LIST_INDEX_KEY, listIndex);
				editor.putInt(LIST_TOP_KEY, listTop);
				if (playlist != null) {
					editor.putString(PLAYER_STATE_KEY, playlist
							.getPlayerState().name());
					editor.putInt(CURRENT_TRACK_INDEX_KEY, playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * Reads the stored play order name from the shared "AudioActivity" preferences, defaulting to
	 * SEQUENTIAL when none is stored, and then falls back to the playlist, then the service, then
	 * SEQUENTIAL.
	 */
	final PlayOrder loadShuffleMode() {
		PlayOrder result = null;
		SharedPreferences options = getSharedPreferences("com.mivorio.dev225140.app214200.AudioActivity",
				MODE_PRIVATE);

		if (options != null) {
			result = PlayOrder.valueOf(options.getString(PLAYLIST_MODE_KEY,
					PlayOrder.SEQUENTIAL.name()));
		}
		if (result == null) {
			if (playlist != null) {
				result = playlist.getPlayOrder();
			} else if (audioService != null) {
				result = audioService.getPlayOrder();
			} else {
				result = PlayOrder.SEQUENTIAL;
			}
		}
		return result;
	}

	/**
	 * Same lookup as loadShuffleMode for the repeat mode, with OFF as the default.
	 */
	final RepeatMode loadRepeatMode() {
		RepeatMode result = null;
		SharedPreferences options = getSharedPreferences("com.mivorio.dev225140.app214200.AudioActivity",
				MODE_PRIVATE);

		if (options != null) {
			result = RepeatMode.valueOf(options.getString(REPEAT_MODE_KEY,
					RepeatMode.OFF.name()));
		}
		if (result == null) {
			if (playlist != null) {
				result = playlist.getRepeatMode();
			} else if (audioService != null) {
				result = audioService.getRepeatMode();
			} else {
				result = RepeatMode.OFF;
			}
		}
		return result;
	}

	/**
	 * Sends the playlist manager an empty playlist carrying the folder path and the current modes,
	 * along with the resource ids of the track arrays, and asks it to expand the tracks and save
	 * the result.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent(
				"com.mivorio.dev225140.app214200.Audio20727.PlaylistManager.action.EXPAND", null, this,
				Audio20727_PlaylistManager.class);
		PlaylistBuilder builder = new PlaylistBuilder(this);
		Playlist emptyPlaylist = builder
				.setPath("Audio20727/playlist_214200_225140_20727")
				.setUpdateMode(PlaylistUpdateMode.AUTOMATIC).setPlayOrder(loadShuffleMode())
				.setRepeatMode(loadRepeatMode()).setOwner(this.getClass().getName()).build();
		if (emptyPlaylist != null) {
			expandIntent
					.putExtra("com.mivorio.dev225140.app214200.PlaylistManager.extra.PLAYLIST", emptyPlaylist);
			expandIntent.putExtra(
					"com.mivorio.dev225140.app214200.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio20727_track_files);
			expandIntent.putExtra(
					"com.mivorio.dev225140.app214200.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio20727_track_titles);
			expandIntent.putExtra(
					"com.mivorio.dev225140.app214200.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio20727_track_descriptions);
			expandIntent
					.putExtra(
							"com.mivorio.dev225140.app214200.PlaylistManager.extra.TRACK_TYPES_RES_ID",
							R.array.Audio20727_track_types);
			expandIntent.putExtra(
					"com.mivorio.dev225140.app214200.PlaylistManager.extra.FILENAME",
					PLAYLIST_FILENAME);
			// Saving after expanding lets a later onRestart or onCreate load the file instead of
			// expanding again.
			expandIntent.putExtra(
					"com.mivorio.dev225140.app214200.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			// The spinner stays up until hideRefreshProgress is called.
			showRefreshProgress();
		} else {
			Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG)
					.show();
			ListView listView = getListView();
			refreshListAdapter(listView);
		}
	}

	/**
	 * Prefers the service's now-playing text when it has a track, skipping the no-track
	 * placeholder, and adds the URI for live streams; otherwise it uses the activity's current
	 * item; an empty result becomes the listening-to prefix plus the app name.
	 */
	private Intent buildShareIntent() {
		String nowPlaying = "";
		if (audioService != null && audioService.hasTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0
					&& !title.equals(this.getString(R.string.no_track))) {
				nowPlaying = this.getString(R.string.listening_to) + " " + title;
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.isLiveStream()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += item.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem item = playlist.getCurrentItem();
			nowPlaying = buildNowPlayingText(item);
		}
		if (nowPlaying.length() == 0) {
			String appName = ActionBarHelper.getAppName(this, themeId);
			nowPlaying = this.getString(R.string.listening_to) + " " + appName;
		}

		Intent intent = new Intent("android.intent.action.SEND");
		intent.setType("text/plain");
		intent.putExtra("android.intent.extra.TEXT", nowPlaying);
		return intent;
	}

	/**
	 * Setting a sound needs mounted external storage, a valid non-stream item, and, for the
	 * ringtone type only, a phone radio. The work is done by SetRingtoneService, whose result
	 * comes back through ringtoneReceiver.
	 */
	private void setRingtone(int position, final int type) {
		boolean enabled = Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
		if (enabled) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getTrackType().isStream()) {
						Toast.makeText(
								this,
								this.getString(
										R.string.unable_to_set_live_stream, getTypeLabel(type)),
								Toast.LENGTH_LONG).show();
					} else {
						TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
						// With no TelephonyManager the device is treated as having a phone, so the
						// request goes ahead.
						boolean hasPhone = manager != null ? manager
								.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE
								: true;
						// Devices whose phone type is none can still set notification and alarm
						// sounds, but not a ringtone.
						if (hasPhone || type != RingtoneManager.TYPE_RINGTONE) {
							Intent intent = new Intent(this,
									SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev225140.app214200.SetRingtoneService.AUDIO_ITEM",
									item);
							intent.putExtra("com.mivorio.dev225140.app214200.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							intent.putExtra("com.mivorio.dev225140.app214200.SetRingtoneService.RINGTONE_TYPE",
									type);
							startService(intent);
						} else {
							Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_attached_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					this.getString(R.string.unable_to_set_no_external_storage,
							getTypeLabel(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Turns a RingtoneManager type into its display label; only the three types used by the
	 * context menu are accepted, and any other value throws IllegalArgumentException.
	 */
	private String getTypeLabel(int type) {
		String result;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			result = this.getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			result = this.getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			result = this.getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return result;
	}

	/**
	 * Applies the order to the activity playlist and to the service's playlist, updates the
	 * indicator, persists the order name and optionally toasts.
	 */
	private void setPlaylistMode(PlayOrder order, String toastString) {
		if (playlist != null) {
			playlist
					.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist serviceList = null;
		if (audioService != null) {
			serviceList = audioService.getPlaylist();
		}
		// When the service holds a list with the same tracks as the activity playlist, it is not
		// shuffled a second time.
		if (serviceList != null) {
			serviceList.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				if (playlist == null
						|| !serviceList.hasSameTracks(playlist)) {
					serviceList.shuffle();
				}
			}
		}
		updateShuffleIndicator(order);

		// Written to the same "AudioActivity" file that loadShuffleMode reads, with commit so the
		// change is written right away.
		SharedPreferences options = getSharedPreferences("com.mivorio.dev225140.app214200.AudioActivity",
				MODE_PRIVATE);
		if (options != null) {
			SharedPreferences.Editor editor = options.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MODE_KEY, order.name());
				editor.commit();
			}
		}
		if (toastString != null && toastString.length() > 0) {
			showToast(toastString);
		}
	}

	/**
	 * Any order other than SHUFFLE shows the off icon.
	 */
	private void updateShuffleIndicator(PlayOrder order) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (order) {
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Pushes the mode to the service and the playlist, updates the indicator and persists the mode
	 * name in the shared preferences file.
	 */
	private void setRepeatMode(RepeatMode mode, String toastString) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);

		SharedPreferences options = getSharedPreferences("com.mivorio.dev225140.app214200.AudioActivity",
				MODE_PRIVATE);
		if (options != null) {
			SharedPreferences.Editor editor = options.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE_KEY, mode.name());
				editor.commit();
			}
		}
		if (toastString != null && toastString.length() > 0) {
			showToast(toastString);
		}
	}

	/**
	 * Any mode without its own icon shows the off icon.
	 */
	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (mode) {
			case OFF:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIndicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Reuses a single Toast so quick repeated toggles replace its text instead of queuing several
	 * messages.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * True only when the service exists and its playlist comes from the same source as this
	 * activity's playlist.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null
				&& playlist.hasSameSource(audioService.getPlaylist());
	}

	/**
	 * Puts an indeterminate progress view on the refresh item, or records the request in
	 * progressPending when the menu has not been built yet.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Also clears any deferred request so a later menu creation does not show a stale spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Looks the seek bar up again, then, when the service plays this playlist, sets its max to the
	 * duration and its progress to the position. A position or duration of -1 shows "0:00". While
	 * playing, the progress ticker is scheduled to run one second later.
	 */
	final void refreshSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					int duration = audioService.getDuration();
					seekBar.setMax(duration);
					// The title is rewritten only after the cached title view was cleared, for
					// example by playTrack or onStop.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int currentTime = audioService
							.getPosition();
					if (currentTime != -1) {
						seekBar.setProgress(currentTime);
						setCurrentTimeText(TimeFormat.format(currentTime));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int totalTime = audioService.getDuration();
					if (totalTime != -1) {
						setTotalTimeText(TimeFormat
								.format(totalTime));
					} else {
						setTotalTimeText("0:00");
					}

					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressTicker, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}

				// The listener is attached only in the enabled case, so seeking is possible only
				// while this playlist is the one playing.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	private void setCurrentTimeText(String timeText) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeText);
		}
	}

	private void setTotalTimeText(String timeText) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(timeText);
		}
	}

	/**
	 * Records the text in statusText so it survives recreation even when the title view is
	 * missing.
	 */
	final void setTrackTitle(String titleText) {
		statusText = titleText;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(titleText);
		}
	}

	/**
	 * Shows pause and hides play only when playback is running and it is this activity's playlist;
	 * otherwise play is shown.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean buttonsOn = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (buttonsOn) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (buttonsOn) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Asks the playlist manager to write the activity's playlist to the playlist file.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.mivorio.dev225140.app214200.Audio20727.PlaylistManager.action.SAVE", null, this,
				Audio20727_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev225140.app214200.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILENAME);
		intent.putExtra("com.mivorio.dev225140.app214200.PlaylistManager.extra.PLAYLIST", playlist);
		startService(intent);
	}

	/**
	 * Installs a newly loaded or expanded playlist in the service. If the service's playlist does
	 * not match the activity's and comes from a different source, nothing is installed; for the
	 * same source, the playing track's index is carried over to the new list before the playback
	 * state is copied and the list is handed to the service.
	 */
	static void mergePlaylist(Audio20727 activity, Playlist newPlaylist) {
		if (activity.audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.beginMerge();
				if (!servicePlaylist.matches((Object) activity.playlist)) {
					if (servicePlaylist.hasSameSource(newPlaylist)) {
						int currentIndex = servicePlaylist.getCurrentIndex();
						// The service's index is kept only if it still points at the service's
						// current item; otherwise the item is looked up in the new list. Example:
						// index 3 holds a different item than the one playing, the playing item is
						// at 5 in the new list, so 5 becomes current.
						if (currentIndex == -1
								|| !AudioItem
										.areEqual(servicePlaylist
												.getItem(currentIndex),
												activity.audioService
														.getCurrentItem())) {
							AudioItem item = activity.audioService.getCurrentItem();
							if (item != null) {
								// The lookup by item is tried first and the lookup by URI second;
								// a miss on both leaves -1.
								currentIndex = newPlaylist.indexOfItem(item);
								if (currentIndex == -1) {
									currentIndex = newPlaylist.indexOfUri(item.getUri());
								}
							} else {
								currentIndex = -1;
							}
						}
						// An invalid index, such as -1, leaves the new playlist's own current
						// index untouched.
						if (newPlaylist.isValidIndex(currentIndex)) {
							newPlaylist.setCurrentIndex(currentIndex);
						}
					} else {
						return;
					}
				}
				// Copying the service's state lets the list show whether its current track is
				// playing.
				newPlaylist.setPlaybackState(activity.audioService.getState());
			}
			// Reached also when the service had no playlist, which installs the new one without
			// any merging.
			activity.audioService.setPlaylist(newPlaylist);
			activity.audioService.applyPlaylist();
		}
	}

	// Static helpers used by the receivers and callbacks of this activity.

	static String formatTime(int time) {
		return TimeFormat.format(time);
	}

	/**
	 * Gives the receiver and callback classes access to the private adapter refresh.
	 */
	static void refreshListAdapterFor(Audio20727 activity, ListView listView) {
		activity.refreshListAdapter(listView);
	}

	static boolean isSeekBarRefreshEnabled() {
		return true;
	}

	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at the cache path
	 * for that URI.
	 */
	static boolean isCachedFileAvailable(Audio20727 activity, String uri) {
		return activity.cacheService != null && uri != null && uri.length() > 0
				&& new File(activity.cacheService.getPath(uri)).exists();
	}

	static void showPlayPauseButtons(Audio20727 activity, boolean playing) {
		activity.updatePlayPauseButtons(playing);
	}

	static boolean isSeekBarWarningEnabled() {
		return false;
	}

	static boolean isNowPlayingUpdateEnabled() {
		return true;
	}

	/**
	 * Clears the pending track-info item and returns null so a caller can assign the result in the
	 * same expression.
	 */
	static AudioItem clearTrackInfoItem(Audio20727 activity) {
		activity.trackInfoItem = null;
		return null;
	}

	static boolean isCacheRefreshEnabled() {
		return false;
	}

	/**
	 * Resets the saved dialog scroll offset to 0 and returns that 0.
	 */
	static int resetTrackInfoScrollY(Audio20727 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * Clears the track-info loader reference and returns null, in the same style as the helpers
	 * above.
	 */
	static Cancellable clearTrackLoadTask(Audio20727 activity) {
		activity.trackLoadTask = null;
		return null;
	}

	static void showCurrentTime(Audio20727 activity, String timeText) {
		activity.setCurrentTimeText(timeText);
	}

	/**
	 * Stops the blink only when the time view exists, and makes that view visible again in case
	 * the blink left it hidden.
	 */
	static void stopBlinking(Audio20727 activity) {
		if (activity.loadingIndicator != null && activity.currentTimeView != null) {
			activity.loadingIndicator.stop();
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Finds the seek bar if it was dropped, sets it to 0, and shows "0:00" as the current time.
	 */
	static void resetSeekBar(Audio20727 activity) {
		if (activity.seekBar == null) {
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		}
		activity.setCurrentTimeText("0:00");
	}

	static void startBlinking(Audio20727 activity) {
		if (activity.loadingIndicator != null) {
			activity.loadingIndicator.start();
		}
	}

	/**
	 * Redraws both indicators from the stored modes rather than from the playlist.
	 */
	static void updateModeIndicators(Audio20727 activity) {
		activity.updateShuffleIndicator(activity.loadShuffleMode());
		activity.updateRepeatIndicator(activity.loadRepeatMode());
	}

	/**
	 * Clears the expand task reference and returns null.
	 */
	static CacheHost clearExpandTask(Audio20727 activity) {
		activity.expandTask = null;
		return null;
	}

}
