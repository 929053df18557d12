/*
 * Loads, expands and saves playlists as an IntentService, handling each request on its worker
 * thread and reporting each outcome as a broadcast. It records progress as a PlaylistStatus name
 * in a private SharedPreferences file so other components can read it through the static helpers.
 * onHandleIntent dispatches by action. LOAD reads a serialised file through PlaylistSerializer and
 * checks its age. EXPAND appends tracks from string-array resources through PlaylistBuilder and
 * can then save the result. SAVE writes a playlist to a file. CANCEL is acted on in
 * onStartCommand, which runs before the request is queued, so it can stop the serializer or
 * builder that is running now.
 */
package com.mivorio.dev225140.app214200;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio20729_PlaylistManager extends IntentService {
  private static final String MY_TAG = "PlaylistManager";
  private static final String PREFS_NAME = "com.mivorio.dev225140.app214200.Audio20729.PlaylistManager";
  private static final String STATUS = "STATUS";

  private static final String ACTION_LOAD = "com.mivorio.dev225140.app214200.Audio20729.PlaylistManager.action.LOAD";
  private static final String ACTION_EXPAND = "com.mivorio.dev225140.app214200.Audio20729.PlaylistManager.action.EXPAND";
  private static final String ACTION_SAVE = "com.mivorio.dev225140.app214200.Audio20729.PlaylistManager.action.SAVE";
  private static final String ACTION_CANCEL = "com.mivorio.dev225140.app214200.Audio20729.PlaylistManager.action.CANCEL";

  private static final String PLAYLIST_LOADED = "com.mivorio.dev225140.app214200.Audio20729.PlaylistManager.broadcast.PLAYLIST_LOADED";
  private static final String PLAYLIST_NOT_LOADED = "com.mivorio.dev225140.app214200.Audio20729.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  private static final String PLAYLIST_EXPANDED = "com.mivorio.dev225140.app214200.Audio20729.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  private static final String PLAYLIST_SAVED = "com.mivorio.dev225140.app214200.Audio20729.PlaylistManager.broadcast.PLAYLIST_SAVED";
  private static final String PLAYLIST_ERROR = "com.mivorio.dev225140.app214200.Audio20729.PlaylistManager.broadcast.ERROR";

  private static final String EXTRA_FILENAME = "com.mivorio.dev225140.app214200.PlaylistManager.extra.FILENAME";
  private static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev225140.app214200.PlaylistManager.extra.MAX_AGE_MILLISECS";
  private static final String EXTRA_STATUS = "com.mivorio.dev225140.app214200.PlaylistManager.extra.STATUS";
  private static final String EXTRA_PLAYLIST = "com.mivorio.dev225140.app214200.PlaylistManager.extra.PLAYLIST";
  private static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev225140.app214200.PlaylistManager.extra.PLAYLIST_ID";
  private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev225140.app214200.PlaylistManager.extra.FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev225140.app214200.PlaylistManager.extra.TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev225140.app214200.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev225140.app214200.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev225140.app214200.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

  /**
   * Written on the worker thread and read in onStartCommand and onDestroy on the main thread, so
   * these fields are volatile. Each one keeps the last helper created, across requests.
   */
  private volatile PlaylistSerializer serializer;
  private volatile PlaylistBuilder builder;
  @SuppressWarnings("FieldCanBeLocal")
  private volatile boolean cancelled;
  /**
   * In-memory copy of the status that setStatus also writes to preferences; broadcasts read this
   * copy.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

  public Audio20729_PlaylistManager() {
    super("Audio20729_PlaylistManager");
  }

  /**
   * Load a playlist from the file whose filename is specified in the {@code filename} parameter. This is true if the specified playlist file exists and is
   * "fresh", that is, its timestamp is no older than {@code maxAgeMillis} milliseconds. If it does not exist or exists but is stale, return null.
   *
   * @param filename     The filename of the serialised playlist file
   * @param maxAgeMillis The maximum age of the loaded playlist data in milliseconds. If older data is found it is
   *                     regarded as stale and discarded
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    String message = "loadSavedPlaylist: \"" + filename + "\", " + maxAgeMillis;

    Playlist playlist = null;
    message = "Checking for playlist: " + filename;

    serializer = new PlaylistSerializer();
    if (serializer != null) {
      try {
        // The time is taken before the read, so the age is measured from when the request started,
        // not from when the file finished loading.
        long nowMillis = System.currentTimeMillis();
        serializer.readFile(this, filename);
        // If the load was cancelled, the status set by the caller is left as it is; a load that
        // failed without throwing ends in ERROR_LOADING. Either way null is returned.
        if (!serializer.isCancelled() && !serializer.isFailed()) {
          message = "mPlaylistSerializer ID = " + serializer.playlistId;

          // A timestamp in the future gives a negative age, which counts as stale unless the age
          // check is turned off.
          long playlistAgeInMillis = nowMillis - serializer.timestamp;
          // A maxAgeMillis of zero or less turns off the age check. With the 86400000 ms default,
          // a file saved 3600000 ms ago is fresh, while one saved 172800000 ms ago is stale and
          // gives null.
          if (maxAgeMillis <= 0 || (playlistAgeInMillis >= 0 && playlistAgeInMillis <= maxAgeMillis)) {
            playlist = serializer.toPlaylist(this);
            message = "playlist ID = " + playlist.getId();

            message = "Playlist deemed fresh, age: " + playlistAgeInMillis + "ms, loaded: " + filename;
            setStatus(PlaylistStatus.FRESH);
          } else {
            message = "Playlist deemed stale, age: " + playlistAgeInMillis + "ms, rejected: " + filename;
            setStatus(PlaylistStatus.STALE);
          }
        } else if (serializer.isFailed()) {
          setStatus(PlaylistStatus.ERROR_LOADING);
        }
      } catch (FileNotFoundException e) {
        Log.w(MY_TAG, "File not found, VAVAVOOM: " + filename);
        setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    return playlist;
  }

  /**
   * Reads the stored status name and returns UNKNOWN if nothing has been stored yet. valueOf
   * throws IllegalArgumentException if the stored text is not a constant name, but setStatus only
   * stores names from the enum.
   */
  static PlaylistStatus getStatus(ContextWrapper context) {
    PlaylistStatus status = PlaylistStatus.UNKNOWN;
    SharedPreferences playlistManagerSettings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (playlistManagerSettings != null) {
      if (playlistManagerSettings.contains(STATUS)) {
        status = PlaylistStatus.valueOf(playlistManagerSettings.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
        String message = "got Status from prefs: " + status;
      }
    }
    return status;
  }

  /**
   * Save the specified playlist to the file whose filename is {@code filename}.
   *
   * @param playlist A reference to the {@link Playlist} object to be saved
   * @param filename The filename of the serialised playlist file
   */
  private void savePlaylist(Playlist playlist, String filename) {
    String message = "savePlaylist(), filename: " + filename;
    message = "playlist: " + playlist;

    // A null playlist, or a null or empty filename, skips the write and goes straight to
    // ERROR_SAVING and an error broadcast.
    if (playlist != null && filename != null && !"".equals(filename)) {
      setStatus(PlaylistStatus.SAVING);

      message = "Saving playlist to: \"" + filename + "\"";
      serializer = new PlaylistSerializer(playlist);
      message = "playlist ID = " + playlist.getId();
      message = "mPlaylistSerializer ID = " + serializer.playlistId;

      if (serializer == null) {
        return;
      }
      try {
        serializer.writeFile(this, filename);
        setStatus(PlaylistStatus.SAVED);
        broadcastSaved(filename);
        // The early return means the error tail below runs only for rejected input or a failed
        // write.
        return;
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    setStatus(PlaylistStatus.ERROR_SAVING);
    broadcastError(filename, null);
  }

  /**
   * commit writes to preferences synchronously, so any getStatus call made after this returns sees
   * the new value.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;
    SharedPreferences playlistManagerSettings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    if (playlistManagerSettings != null) {
      SharedPreferences.Editor editor = playlistManagerSettings.edit();
      if (editor != null) {
        editor.putString(STATUS, status.name());
        editor.commit();
      }
    }
  }

  private void broadcastSaved(String filename) {
    String message = "broadcastSaved(), status: " + status;

    Intent intent = new Intent();
    intent.setAction(PLAYLIST_SAVED);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_FILENAME, filename);
    sendBroadcast(intent);
  }

  /**
   * The error broadcast always carries the status name. The filename and playlist ID are added
   * only when they are non-null, so receivers must allow for either extra being missing.
   */
  private void broadcastError(String filename, String playlistId) {
    String message = "broadcastError(), status: " + status;

    Intent intent = new Intent();
    intent.setAction(PLAYLIST_ERROR);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) {
      intent.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistId != null) {
      intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    sendBroadcast(intent);
  }

  /**
   * This and the two checks below read the status stored in preferences, not this instance's
   * field, so they work from any component given a ContextWrapper.
   */
  static boolean isExpanding(ContextWrapper context) {
    return getStatus(context) == PlaylistStatus.EXPANDING;
  }

  static boolean isActive(ContextWrapper context) {
    PlaylistStatus status = getStatus(context);
    return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
  }

  /**
   * EXPANDING also counts as saving here, whether or not that expand request asked for a save.
   */
  static boolean isSaving(ContextWrapper context) {
    PlaylistStatus status = getStatus(context);
    return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public void onDestroy() {
    // A serializer is left alone while SAVING so that a write in progress is not marked cancelled.
    // The builder is cancelled in every status.
    if (status != PlaylistStatus.SAVING) {
      if (serializer != null) {
        if (serializer.isPending() || serializer.isRunning()) {
          serializer.state = TaskState.CANCELLED;
        }
      }
    }
    if (builder != null) {
      if (builder.isPending() || builder.isRunning()) {
        builder.cancel();
      }
    }
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    String message;
    if (intent != null) {
      final String action = intent.getAction();
      message = "onHandleIntent() - action: " + action;
      if (ACTION_LOAD.equals(action)) {
        // Set first so isActive is true for the whole request, including the
        // empty-filename path.
        setStatus(PlaylistStatus.LOADING);
        final String filename = intent.getStringExtra(EXTRA_FILENAME);
        // When the extra is missing, the age limit defaults to 86400000 ms, which is 24 hours.
        final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
        if (filename == null || "".equals(filename)) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        } else {
          Playlist playlist = null;
          message = "handleLoading: \"" + filename + "\", " + maxAgeMillis + ", mCancelled: " + cancelled;
          playlist = loadPlaylist(filename, maxAgeMillis);
          // The cancel check comes after the load and takes priority over whatever status
          // loadPlaylist set. It checks the flag and both helpers, because onStartCommand may have
          // changed any of them while the read was running.
          if (cancelled || (serializer != null && serializer.isCancelled()) || (builder != null && builder.isCancelled())) {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          } else if (playlist != null) {
            message = "broadcastLoaded(), status: " + status;

            if (playlist != null) {
              Intent intentLoaded = new Intent();
              intentLoaded.setAction(PLAYLIST_LOADED);
              intentLoaded.addCategory(Intent.CATEGORY_DEFAULT);
              intentLoaded.putExtra(EXTRA_PLAYLIST, playlist);
              intentLoaded.putExtra(EXTRA_FILENAME, filename);
              sendBroadcast(intentLoaded);
            }
          } else {
            // The NOT_LOADED broadcast carries the status loadPlaylist left, such as NOT_FOUND,
            // STALE or ERROR_LOADING, so receivers can tell why nothing was loaded.
            message = "broadcastNotLoaded(), status: " + status;

            Intent intentNotLoaded = new Intent();
            intentNotLoaded.setAction(PLAYLIST_NOT_LOADED);
            intentNotLoaded.addCategory(Intent.CATEGORY_DEFAULT);
            intentNotLoaded.putExtra(EXTRA_STATUS, status.name());
            intentNotLoaded.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(intentNotLoaded);
          }
        }
      } else if (ACTION_EXPAND.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
        if (playlist != null) {
          String playlistId = playlist.getId();
          // Each resource ID extra defaults to 0 when left out, and Resources.getStringArray
          // throws Resources.NotFoundException for an ID it cannot resolve.
          int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          String filename = intent.getStringExtra(EXTRA_FILENAME);
          // A save happens only when the flag is set and the filename is not empty. A null
          // filename passes this check, and savePlaylist then reports ERROR_SAVING.
          final boolean saveAfterExpanding = !("".equals(filename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
          Playlist expandedPlaylist = null;
          message = "handleExpanding: \"" + filename + "\", mCancelled: " + cancelled;
          // The flag is checked before any resources are read, so once a cancel has arrived, later
          // expand requests end as CANCELLED_EXPANDING without building anything.
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.getId());
            return;
          } else if (playlist != null) {
            Resources resources = getResources();
            if (resources != null) {
              builder = new PlaylistBuilder(playlist.getId(), playlist.getActivityClassName());
              if (builder != null) {
                String[] fileArray = resources.getStringArray(filesResId);
                String[] titleArray = resources.getStringArray(titlesResId);
                String[] descrArray = resources.getStringArray(descriptionsResId);
                @SuppressWarnings("all") String[] trackTypeArray = resources.getStringArray(trackTypesResId);
                // The builder copies the source playlist's name, options, current index and
                // existing tracks. It then appends new tracks built from the four arrays, which
                // are passed in parallel.
                expandedPlaylist =
                        builder.name(playlist.getName()).options(playlist.getOptions()).currentTrack(playlist.getCurrentIndex()).tracks(playlist.getTracks()).addTracks(fileArray, titleArray, descrArray, trackTypeArray)
                                .build();

                message = "playlist ID = " + playlist.getId() + ", activityClassName = " + playlist.getActivityClassName();
                message = "mPlaylistBuilder ID = " + builder.getId();
                message = "expandedPlaylist ID = " + (expandedPlaylist != null ? expandedPlaylist.getId() : null) + ", activityClassName = " + playlist.getActivityClassName();
              }
            }
          }

          // A builder cancelled during build wins over any result it produced.
          if (builder != null && builder.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlistId);
          } else if (expandedPlaylist != null) {
            setStatus(PlaylistStatus.EXPANDED);
            message = "broadcastExpanded(), status: " + status;

            if (expandedPlaylist != null) {
              Intent intentExpanded = new Intent();
              intentExpanded.setAction(Audio20729_PlaylistManager.PLAYLIST_EXPANDED);
              intentExpanded.addCategory(Intent.CATEGORY_DEFAULT);
              intentExpanded.putExtra(EXTRA_PLAYLIST, expandedPlaylist);
              intentExpanded.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
              sendBroadcast(intentExpanded);
            }
            // The save runs after the EXPANDED broadcast, so receivers hear of the expansion
            // first. The status then moves on through SAVING to SAVED or ERROR_SAVING.
            if (saveAfterExpanding) {
              savePlaylist(expandedPlaylist, filename);
            }
          } else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
        } else {
          // Reached when the intent has no playlist extra. The error broadcast then has neither a
          // filename nor an ID.
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, null);
        }
      } else if (ACTION_SAVE.equals(action)) {
        // Set before reading the extras so isSaving reports true for the whole request.
        setStatus(PlaylistStatus.SAVING);
        Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        savePlaylist(playlist, filename);
      } else if (ACTION_CANCEL.equals(action)) {
        // cancellation is handled in onStartCommand()
      }
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    String message;
    if (intent != null) {
      final String action = intent.getAction();
      message = "onStartCommand() - action: " + action;
      // onStartCommand runs on the main thread before super queues the intent, so a cancel acts on
      // the request running now instead of waiting behind it in the queue.
      if (ACTION_CANCEL.equals(action)) {
        cancelled = true;
        if (serializer != null) {
          serializer.state = TaskState.CANCELLED;
        }
        if (builder != null) {
          builder.cancel();
        }
        // stopSelf asks the service to stop, which leads to onDestroy cancelling any builder still
        // running. The CANCEL intent is still queued by super below, but onHandleIntent does
        // nothing with it.
        stopSelf();
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }

}
