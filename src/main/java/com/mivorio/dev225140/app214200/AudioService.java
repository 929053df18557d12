package com.mivorio.dev225140.app214200;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import java.io.File;

/**
 * Plays the tracks of a playlist with android.media.MediaPlayer. Clients bind to it (ServiceBinder)
 * and send it PLAY (extra TRACK_INDEX), PAUSE, STOP, NEXT and PREVIOUS; START only creates it.
 * A remote item plays from its cache file or its resolved URL; a live stream's playlist file is
 * resolved first (UrlResolveCallback), and after a playback error its status is checked
 * (StreamErrorCallback).
 */
public class AudioService extends Service implements AudioFocusListener
{
	static final String ACTION_PLAY = "com.mivorio.dev225140.app214200.audio.action.PLAY";
	static final String ACTION_PAUSE = "com.mivorio.dev225140.app214200.audio.action.PAUSE";
	static final String ACTION_STOP = "com.mivorio.dev225140.app214200.audio.action.STOP";
	static final String ACTION_NEXT = "com.mivorio.dev225140.app214200.audio.action.NEXT";
	static final String ACTION_PREVIOUS = "com.mivorio.dev225140.app214200.audio.action.PREVIOUS";
	
	static final String EXTRA_TRACK_INDEX = "com.mivorio.dev225140.app214200.extra.TRACK_INDEX";
	static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev225140.app214200.extra.PLAYER_TYPE";
	static final String EXTRA_STATE = "com.mivorio.dev225140.app214200.extra.STATE";
	static final String EXTRA_NOW_PLAYING_TEXT = "com.mivorio.dev225140.app214200.extra.NOW_PLAYING_TEXT";
	static final String EXTRA_SEEK_POSITION = "com.mivorio.dev225140.app214200.extra.SEEK_POSITION";
	static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev225140.app214200.extra.ERROR_MESSAGE";
	
	static final String BROADCAST_STATE_CHANGED = "com.mivorio.dev225140.app214200.broadcast.STATE_CHANGED";
	static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.mivorio.dev225140.app214200.broadcast.NOW_PLAYING_TEXT_CHANGED";
	static final String BROADCAST_POSITION_CHANGED = "com.mivorio.dev225140.app214200.broadcast.POSITION_CHANGED";
	static final String BROADCAST_TRACK_CHANGED = "com.mivorio.dev225140.app214200.broadcast.TRACK_CHANGED";
	static final String BROADCAST_ERROR = "com.mivorio.dev225140.app214200.broadcast.ERROR";
	
	/** Resolves of a stream's playlist file that found no primary URL, before giving up. */
	static final int WIFI_MAX_ATTEMPTS = 5;
	static final int MOBILE_MAX_ATTEMPTS = 3;
	/** Wait before replaying a stream whose playlist file named no primary URL (capped at a minute). */
	static final long WIFI_RETRY_MS = 5000L;
	static final long MOBILE_RETRY_MS = 15000L;
	/** Wait before a stream that is still not playing is replayed (at least ten seconds). */
	static final long WIFI_TIMEOUT_MS = 10000L;
	static final long MOBILE_TIMEOUT_MS = 20000L;
	/** Wait between a stream URL found reachable and its playback. */
	static final long WIFI_PLAY_TIMEOUT_MS = 500L;
	static final long MOBILE_PLAY_TIMEOUT_MS = 2000L;
	
	private static final float DUCK_VOLUME = 0.1f;
	
	final Handler handler = new Handler();
	/** The item being played; resolving a stream or a remote item swaps in its resolved URL. */
	AudioItem currentItem;
	/** Resolves of the current stream's playlist file that found no primary URL. */
	int retryAttempts;
	/** The current player; released, never null. */
	MediaPlayback playback = new MediaPlayback(this);
	/** Set once the current stream was retried after an error: the next error is reported. */
	boolean reported;
	/** Replays the current stream after a playback error (posted by StreamErrorCallback). */
	Runnable retryRunnable;
	/** The alternate URL of the current stream's playlist file, replayed when the primary can't be resolved. */
	StreamInfo fallbackStream;
	boolean bound;
	AudioCacheService cacheService;
	
	private final ServiceBinder binder = new ServiceBinder(this);
	private final AudioCacheConnection cacheConnection = new AudioCacheConnection(this);
	private boolean cacheBindRequested;
	private AudioFocusHelper focusHelper;
	private AudioFocusState focusState = AudioFocusState.NoFocusNoDuck;
	private boolean resumePending;
	
	private Playlist playlist;
	private PlaybackState state = PlaybackState.Stopped;
	private int playerType;
	/** The playlist entry being played, as the playlist holds it (its URI is the cache key). */
	private AudioItem trackItem;
	private String trackFolder;
	private boolean streaming;
	
	private Cancellable urlResolveTask;
	private Cancellable resolveTask;
	private Cancellable statusTask;
	private Runnable pendingPlay;
	private Runnable pendingReplay;
	
	// ----- the actions clients send
	
	final String getPlayAction()
	{
		return ACTION_PLAY;
	}
	
	final String getPauseAction()
	{
		return ACTION_PAUSE;
	}
	
	final String getStopAction()
	{
		return ACTION_STOP;
	}
	
	final String getNextAction()
	{
		return ACTION_NEXT;
	}
	
	final String getPreviousAction()
	{
		return ACTION_PREVIOUS;
	}
	
	// ----- service life
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		focusHelper = new AudioFocusHelper(this, this);
		// The cache entry of the current track follows the playback state.
		cacheBindRequested = bindService(new Intent("com.mivorio.dev225140.app214200.AudioCache.action.START"), cacheConnection, Context.BIND_AUTO_CREATE);
	}
	
	@Override
	public void onDestroy()
	{
		clearPending();
		cancelTasks();
		playback.release();
		focusHelper.abandonFocus();
		if( cacheBindRequested )
		{
			unbindService(cacheConnection);
			cacheBindRequested = false;
		}
		bound = false;
		cacheService = null;
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind( Intent intent )
	{
		playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
		return binder;
	}
	
	@Override
	public int onStartCommand( Intent intent, int flags, int startId )
	{
		String action = intent.getAction();
		playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
		if( ACTION_PLAY.equals(action) )
		{
			int index = intent.getIntExtra(EXTRA_TRACK_INDEX, playlist != null ? playlist.getCurrentIndex() : -1);
			playTrack(index);
		}
		else if( ACTION_PAUSE.equals(action) )
		{
			resumePending = false;
			pause();
		}
		else if( ACTION_STOP.equals(action) )
		{
			stopPlayback();
		}
		else if( playlist != null && (ACTION_NEXT.equals(action) || ACTION_PREVIOUS.equals(action)) )
		{
			boolean previous = ACTION_PREVIOUS.equals(action);
			boolean moved = previous ? playlist.moveToPrevious() : playlist.moveToNext(TrackAdvance.MANUAL);
			if( state == PlaybackState.Stopped )
			{
				// Nothing plays: only the selection moves.
				broadcastState();
			}
			// Before the first track the current one starts again; after the last one playback ends.
			else if( moved || previous )
			{
				startTrack(playlist.getCurrentIndex());
			}
			else
			{
				stopPlayback();
			}
		}
		return START_NOT_STICKY;
	}
	
	// ----- what clients ask
	
	final PlaybackState getState()
	{
		return state;
	}
	
	final Playlist getPlaylist()
	{
		return playlist;
	}
	
	/**
	 * Takes the client's playlist; applyPlaylist() then brings it in line with what is playing.
	 */
	final void setPlaylist( Playlist playlist )
	{
		this.playlist = playlist;
	}
	
	/**
	 * Makes the playlist set last the one playback follows: it is told the playback state, and
	 * while a track plays that it holds, that track becomes its current one.
	 */
	final void applyPlaylist()
	{
		if( playlist != null )
		{
			if( trackItem != null && state != PlaybackState.Stopped )
			{
				int index = playlist.indexOfItem(trackItem);
				if( index != -1 )
				{
					playlist.setCurrentIndex(index);
				}
			}
			playlist.setPlaybackState(state);
		}
	}
	
	final AudioItem getCurrentItem()
	{
		return currentItem;
	}
	
	/**
	 * True while a track is loaded: preparing, playing or paused.
	 */
	final boolean hasTrack()
	{
		return state != PlaybackState.Stopped;
	}
	
	/**
	 * The current track's title with its album, artist and year in brackets where known, its URI
	 * when it has no title, or "" without a track.
	 */
	final String getNowPlayingText()
	{
		AudioItem item = currentItem;
		if( item == null )
		{
			return "";
		}
		String title = item.getTitle();
		if( title.length() == 0 )
		{
			return item.getUri();
		}
		StringBuilder details = new StringBuilder();
		for( String part : new String[] { item.getAlbum(), item.getArtist(), item.getYear() } )
		{
			if( part.length() > 0 )
			{
				if( details.length() > 0 ) details.append(", ");
				details.append(part);
			}
		}
		return details.length() > 0 ? title + " (" + details + ")" : title;
	}
	
	/**
	 * The prepared track's length in milliseconds, -1 before it is prepared.
	 */
	final int getDuration()
	{
		MediaPlayer player = preparedPlayer();
		return player != null ? player.getDuration() : -1;
	}
	
	/**
	 * The playing or paused track's position in milliseconds, -1 without a prepared track.
	 */
	final int getPosition()
	{
		MediaPlayer player = preparedPlayer();
		return player != null ? player.getCurrentPosition() : -1;
	}
	
	final boolean isPlaying()
	{
		return state == PlaybackState.Playing;
	}
	
	final boolean isPaused()
	{
		return state == PlaybackState.Paused;
	}
	
	/**
	 * True when the current track comes over the network (not from an asset, file or the cache).
	 */
	final boolean isStreaming()
	{
		return streaming && state != PlaybackState.Stopped;
	}
	
	final PlayOrder getPlayOrder()
	{
		return playlist != null ? playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
	}
	
	final RepeatMode getRepeatMode()
	{
		return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
	}
	
	final void setRepeatMode( RepeatMode mode )
	{
		if( playlist != null )
		{
			playlist.setRepeatMode(mode);
		}
	}
	
	/**
	 * Whether a pause caused by a loss of audio focus ends when focus comes back; a user's
	 * action clears it.
	 */
	final void setResumePending( boolean resumePending )
	{
		this.resumePending = resumePending;
	}
	
	final void seekTo( int position )
	{
		MediaPlayer player = preparedPlayer();
		if( player != null && !currentItem.isLiveStream() )
		{
			player.seekTo(position);
			Intent intent = new Intent(BROADCAST_POSITION_CHANGED);
			intent.putExtra(EXTRA_SEEK_POSITION, position);
			broadcast(intent);
		}
	}
	
	// ----- playing
	
	private void playTrack( int index )
	{
		if( playlist == null )
		{
			return;
		}
		if( !playlist.isValidIndex(index) )
		{
			// No track chosen: the first one in the play order.
			playlist.setCurrentIndex(-1);
			if( !playlist.moveToNext(TrackAdvance.MANUAL) )
			{
				return;
			}
			index = playlist.getCurrentIndex();
		}
		if( state != PlaybackState.Stopped && AudioItem.areEqual(trackItem, playlist.getItem(index)) )
		{
			// Already on it: a paused track goes on where it was.
			playlist.setCurrentIndex(index);
			resume();
			return;
		}
		startTrack(index);
	}
	
	/**
	 * Starts the playlist's track at index from its beginning.
	 */
	private void startTrack( int index )
	{
		clearPending();
		cancelTasks();
		playback.release();
		playlist.setCurrentIndex(index);
		trackItem = playlist.getItem(index);
		trackFolder = playlist.getFolder();
		currentItem = trackItem;
		retryAttempts = 0;
		reported = false;
		fallbackStream = null;
		streaming = false;
		setState(PlaybackState.Preparing);
		broadcast(new Intent(BROADCAST_TRACK_CHANGED));
		broadcastNowPlaying();
		requestFocus();
		
		String uri = currentItem.getUri();
		if( currentItem.isLiveStream() )
		{
			if( PlaylistUrlResolver.isPlaylistUrl(uri) )
			{
				resolvePlaylist(uri);
			}
			else
			{
				startPlayback(this);
			}
		}
		else if( !currentItem.isAsset() && cachedPath(currentCacheKey()) == null && isRemote(uri) )
		{
			ItemUrlResolver task = new ItemUrlResolver(new ItemResolveCallback(this));
			resolveTask = task;
			task.execute(uri);
		}
		else
		{
			openCurrent();
		}
	}
	
	/**
	 * Plays the current live stream once its URL is found reachable (StreamResolvedCallback).
	 */
	static void startPlayback( AudioService service )
	{
		StreamResolver task = new StreamResolver(new StreamResolvedCallback(service));
		service.resolveTask = task;
		task.execute(service.currentItem.getUri());
	}
	
	/**
	 * Called when a stream's playlist file was read and its URLs handled. Once the retries are
	 * used up (no replay is scheduled), the stream can't be played: that is reported.
	 */
	static void onResolveFinished( AudioService service )
	{
		service.urlResolveTask = null;
		int maxAttempts = NetworkUtils.isWifiAvailable(service) ? WIFI_MAX_ATTEMPTS : MOBILE_MAX_ATTEMPTS;
		if( service.retryAttempts >= maxAttempts )
		{
			showError(service, service.getString(R.string.error_accessing_audio_file));
		}
	}
	
	/**
	 * Called when a remote item's URL was resolved (or not): it is played from what it has now.
	 */
	static void onItemResolveFinished( AudioService service )
	{
		service.resolveTask = null;
		service.openCurrent();
	}
	
	/**
	 * Marks the current stream as retried once after an error (the next error is reported) and
	 * shows it as preparing until retryRunnable plays it again.
	 */
	static void retryStream( AudioService service )
	{
		service.reported = true;
		service.setState(PlaybackState.Preparing);
	}
	
	/**
	 * Stops playback and broadcasts message as ERROR.
	 */
	static void showError( AudioService service, String message )
	{
		service.stopPlayback();
		Intent intent = new Intent(BROADCAST_ERROR);
		intent.putExtra(EXTRA_ERROR_MESSAGE, message);
		service.broadcast(intent);
	}
	
	/**
	 * Plays url for the current item (a resolved stream URL).
	 */
	final void play( String url )
	{
		openPlayer(url, false);
	}
	
	/**
	 * Plays the current item again from url (its playlist file is read again when url names
	 * one), only while it is still preparing.
	 */
	final void replay( String url )
	{
		if( state != PlaybackState.Preparing )
		{
			return;
		}
		playback.release();
		cancelTasks();
		if( currentItem.isLiveStream() && PlaylistUrlResolver.isPlaylistUrl(url) )
		{
			resolvePlaylist(url);
		}
		else
		{
			openPlayer(url, false);
		}
	}
	
	private void resolvePlaylist( String url )
	{
		PlaylistUrlResolver task = new PlaylistUrlResolver(this, new UrlResolveCallback(this));
		urlResolveTask = task;
		task.execute(url);
	}
	
	final void playAfter( String url, long delayMillis )
	{
		handler.removeCallbacks(pendingPlay);
		pendingPlay = new PlayUrlRunnable(this, url);
		handler.postDelayed(pendingPlay, delayMillis);
	}
	
	final void replayAfter( String url, long delayMillis )
	{
		handler.removeCallbacks(pendingReplay);
		pendingReplay = new ReplayUrlRunnable(this, url);
		handler.postDelayed(pendingReplay, delayMillis);
	}
	
	/**
	 * Drops the plays and replays still waiting on the handler.
	 */
	final void clearPending()
	{
		handler.removeCallbacks(pendingPlay);
		handler.removeCallbacks(pendingReplay);
		handler.removeCallbacks(retryRunnable);
	}
	
	/**
	 * Cancels the resolve of a stream or item URL still running.
	 */
	final void cancelResolve()
	{
		if( resolveTask != null )
		{
			resolveTask.cancel(true);
			resolveTask = null;
		}
	}
	
	/**
	 * Keeps a stream playlist file's alternate URL as the stream to fall back on.
	 */
	final void keepFallback( String url )
	{
		if( url != null && url.length() > 0 && !"unspecified".equalsIgnoreCase(url) )
		{
			fallbackStream = new StreamInfo(0, 0, 0, 0, 0, 0, "", url);
		}
	}
	
	final void stopPlayback()
	{
		clearPending();
		cancelTasks();
		playback.release();
		resumePending = false;
		setState(PlaybackState.Stopped);
		focusHelper.abandonFocus();
		focusState = AudioFocusState.NoFocusNoDuck;
		// Android ends the service once no client is bound either.
		stopSelf();
	}
	
	private void pause()
	{
		MediaPlayer player = preparedPlayer();
		if( state == PlaybackState.Playing && player != null )
		{
			player.pause();
			setState(PlaybackState.Paused);
		}
	}
	
	private void resume()
	{
		MediaPlayer player = preparedPlayer();
		if( state == PlaybackState.Paused && player != null )
		{
			requestFocus();
			player.setVolume(focusVolume(), focusVolume());
			player.start();
			setState(PlaybackState.Playing);
		}
	}
	
	private void cancelTasks()
	{
		cancelResolve();
		if( urlResolveTask != null )
		{
			urlResolveTask.cancel(true);
			urlResolveTask = null;
		}
		if( statusTask != null )
		{
			statusTask.cancel(true);
			statusTask = null;
		}
	}
	
	/**
	 * Opens the current item: an asset from the playlist's folder, a cached copy, or its URI.
	 */
	private void openCurrent()
	{
		if( currentItem.isAsset() )
		{
			String path = currentItem.getUri();
			if( trackFolder != null && trackFolder.length() > 0 )
			{
				path = trackFolder + "/" + path;
			}
			openPlayer(path, true);
		}
		else
		{
			String cached = currentItem.isLiveStream() ? null : cachedPath(currentCacheKey());
			openPlayer(cached != null ? cached : currentItem.getUri(), false);
		}
	}
	
	private void openPlayer( String source, boolean asset )
	{
		playback.release();
		MediaPlayback next = new MediaPlayback(this);
		playback = next;
		MediaPlayer player = new MediaPlayer();
		next.player = player;
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
		player.setOnPreparedListener(next);
		player.setOnCompletionListener(next);
		player.setOnErrorListener(next);
		try
		{
			if( asset )
			{
				AssetFileDescriptor descriptor = getAssets().openFd(source);
				try
				{
					if( Build.VERSION.SDK_INT >= 24 )
					{
						player.setDataSource(descriptor);
					}
					else
					{
						player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
					}
				}
				finally
				{
					descriptor.close();
				}
				streaming = false;
			}
			else
			{
				player.setDataSource(this, Uri.parse(source));
				streaming = isRemote(source);
			}
			player.prepareAsync();
		}
		catch( Exception e )
		{
			// The track can't be opened: handled like a playback error.
			onPlayerError();
		}
	}
	
	// ----- the player's events (from the current MediaPlayback only)
	
	final void onPrepared()
	{
		// Playing: the time-out replay is not needed.
		clearPending();
		playback.player.setVolume(focusVolume(), focusVolume());
		playback.player.start();
		setState(PlaybackState.Playing);
		broadcastNowPlaying();
	}
	
	final void onCompletion()
	{
		if( currentItem.isLiveStream() )
		{
			// A live stream does not end: its connection was lost.
			onPlayerError();
		}
		else if( playlist != null && playlist.moveToNext(TrackAdvance.AUTOMATIC) )
		{
			startTrack(playlist.getCurrentIndex());
		}
		else
		{
			handler.post(new ServiceStopRunnable(this));
		}
	}
	
	final void onPlayerError()
	{
		if( currentItem.isLiveStream() )
		{
			// The stream's status decides: error, offline, or a retry of the stream.
			String uri = currentItem.getUri();
			retryRunnable = new ReplayUrlRunnable(this, uri);
			if( statusTask != null )
			{
				statusTask.cancel(true);
			}
			RemoteInfoLoader task = new RemoteInfoLoader(new StreamErrorCallback(this));
			statusTask = task;
			task.execute(uri);
		}
		else
		{
			showError(this, getString(R.string.error_accessing_audio_file));
		}
	}
	
	// ----- audio focus
	
	@Override
	public final void onFocusGained()
	{
		focusState = AudioFocusState.Focused;
		MediaPlayer player = preparedPlayer();
		if( player != null )
		{
			player.setVolume(1.0f, 1.0f);
		}
		if( resumePending && state == PlaybackState.Paused )
		{
			resumePending = false;
			resume();
		}
	}
	
	@Override
	public final void onFocusLost( boolean canDuck )
	{
		if( canDuck )
		{
			// Another app speaks briefly: play on, quieter.
			focusState = AudioFocusState.NoFocusCanDuck;
			MediaPlayer player = preparedPlayer();
			if( player != null )
			{
				player.setVolume(DUCK_VOLUME, DUCK_VOLUME);
			}
		}
		else
		{
			focusState = AudioFocusState.NoFocusNoDuck;
			if( state == PlaybackState.Playing )
			{
				pause();
				resumePending = true;
			}
		}
	}
	
	private void requestFocus()
	{
		if( focusState != AudioFocusState.Focused && focusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN) )
		{
			focusState = AudioFocusState.Focused;
		}
	}
	
	private float focusVolume()
	{
		return focusState == AudioFocusState.NoFocusCanDuck ? DUCK_VOLUME : 1.0f;
	}
	
	// ----- state, cache and broadcasts
	
	private void setState( PlaybackState newState )
	{
		state = newState;
		if( playlist != null )
		{
			playlist.setPlaybackState(newState);
		}
		updateCache(currentCacheKey());
		broadcastState();
	}
	
	/**
	 * Broadcasts the state and now-playing text again, after the current item changed.
	 */
	final void refreshState()
	{
		broadcastState();
		broadcastNowPlaying();
	}
	
	/**
	 * The cache key of the track being played: its playlist entry's URI (a resolved URL does not
	 * change it), "" without a track.
	 */
	final String currentCacheKey()
	{
		return trackItem != null ? trackItem.getUri() : "";
	}
	
	/**
	 * Puts the playback state into the cache entry of key, when the cache holds one.
	 */
	final void updateCache( String key )
	{
		if( cacheService == null || !cacheService.isLoaded(key) )
		{
			return;
		}
		CacheState cacheState = null;
		switch( state )
		{
			case Playing:
				cacheState = streaming ? CacheState.STREAMING : CacheState.PLAYING;
				break;
			case Paused:
				cacheState = CacheState.PAUSED;
				break;
			case Stopped:
				cacheState = CacheState.STOPPED;
				break;
			default:
				break;
		}
		if( cacheState != null )
		{
			cacheService.setState(key, cacheState);
		}
	}
	
	private String cachedPath( String key )
	{
		if( cacheService != null && cacheService.isCached(key) && new File(cacheService.getPath(key)).exists() )
		{
			return cacheService.getPath(key);
		}
		return null;
	}
	
	private static boolean isRemote( String uri )
	{
		return uri != null && (uri.startsWith("http://") || uri.startsWith("https://"));
	}
	
	private MediaPlayer preparedPlayer()
	{
		return playback.prepared ? playback.player : null;
	}
	
	private void broadcastState()
	{
		Intent intent = new Intent(BROADCAST_STATE_CHANGED);
		intent.putExtra(EXTRA_STATE, state.name());
		intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
		broadcast(intent);
	}
	
	private void broadcastNowPlaying()
	{
		Intent intent = new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
		intent.putExtra(EXTRA_NOW_PLAYING_TEXT, getNowPlayingText());
		broadcast(intent);
	}
	
	private void broadcast( Intent intent )
	{
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}
	
	/**
	 * One MediaPlayer and its events; events of a player already replaced are ignored.
	 */
	static final class MediaPlayback implements PlaybackController, MediaPlayer.OnPreparedListener,
			MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
	{
		final AudioService service;
		MediaPlayer player;
		boolean prepared;
		
		MediaPlayback( AudioService service )
		{
			this.service = service;
		}
		
		@Override
		public final void release()
		{
			if( player != null )
			{
				player.release();
				player = null;
			}
			prepared = false;
		}
		
		/**
		 * True while the player exists (preparing, playing or paused).
		 */
		@Override
		public final boolean isActive()
		{
			return player != null;
		}
		
		@Override
		public final void onPrepared( MediaPlayer mp )
		{
			if( mp == player )
			{
				prepared = true;
				service.onPrepared();
			}
		}
		
		@Override
		public final void onCompletion( MediaPlayer mp )
		{
			if( mp == player )
			{
				service.onCompletion();
			}
		}
		
		@Override
		public final boolean onError( MediaPlayer mp, int what, int extra )
		{
			if( mp == player )
			{
				prepared = false;
				service.onPlayerError();
			}
			return true;
		}
	}
}
