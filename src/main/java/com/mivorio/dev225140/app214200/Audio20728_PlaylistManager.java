/*
 * An IntentService that loads, expands and saves playlists on its worker thread, chosen by the
 * intent action LOAD, EXPAND, SAVE or CANCEL. Each step records a PlaylistStatus in a field and in
 * a private SharedPreferences file, so the static helpers can read progress from any
 * ContextWrapper. Results go out as broadcasts with CATEGORY_DEFAULT: loaded, not loaded,
 * expanded, saved, or error, with the status name attached. CANCEL runs in onStartCommand on the
 * calling thread and marks the shared volatile fields, which the worker checks after the
 * serializer or builder returns. An EXPAND can go on to a save when it gets a filename and the
 * save flag.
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
 * The serializer, builder and status fields are shared between the worker thread and the thread
 * that delivers onStartCommand and onDestroy.
 */
public class Audio20728_PlaylistManager extends IntentService {

    //
    // Properties declarations
    //

    // volatile because they're accessed by both onHandleIntent() and onStartCommand() threads
    private volatile boolean cancelled;

    /**
     * Replaced by each load or save; the cancel path sets its state to CANCELLED while the worker
     * may still be reading or writing with it.
     */
    private volatile PlaylistSerializer serializer;

    /**
     * Created per EXPAND and kept afterwards; cancel() may be called on it from onStartCommand or
     * onDestroy.
     */
    private volatile PlaylistBuilder builder;

    /**
     * Key in the preferences file under which the status enum's name() is stored.
     */
    private static final String PREF_STATUS = "STATUS";
    /**
     * In-memory copy of the last status set; the broadcast methods copy its name into the STATUS
     * extra, and onDestroy reads it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    //
    // Constructors
    //

    public Audio20728_PlaylistManager() {
        // Name given to the IntentService worker thread.
        super("Audio20728_PlaylistManager");
    }

    //
    // Service methods
    //

    @Override
    public void onCreate() {

        super.onCreate();

    }

    @Override
    public void onDestroy() {

        // A pending or running serializer is marked cancelled unless the status is SAVING, so a
        // write under way is not marked cancelled here.
        if (status != PlaylistStatus.SAVING && serializer != null && (serializer.isPending() || serializer.isRunning())) {
            serializer.state = TaskState.CANCELLED;
        }

        // The builder is cancelled whenever it is still pending or running, whatever the status.
        if (builder != null && (builder.isPending() || builder.isRunning())) {
            builder.cancel();
        }

        super.onDestroy();

    }

    /**
     * Returns UNKNOWN when the key has never been written; otherwise it gives the last value any
     * instance persisted.
     */
    static PlaylistStatus getStatus(ContextWrapper ctx) {

        // Must match the name used in setStatus().
        String sharedPrefsName = "com.mivorio.dev225140.app214200.Audio20728.PlaylistManager";
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences sharedPrefs = ctx.getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE);

        if (sharedPrefs != null && sharedPrefs.contains(PREF_STATUS)) {
            // The stored string is always an enum name() written by setStatus(), so valueOf() maps
            // it back to the same constant.
            status = PlaylistStatus.valueOf(sharedPrefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return status;

    }

    /**
     * The field is set before persisting, and commit() writes synchronously, so getStatus() in
     * any component sees the new value once this returns.
     */
    private void setStatus(PlaylistStatus status) {

        // The field is set first so the broadcast that follows carries the new status.
        this.status = status;

        // Must match the name used in getStatus(), or the static helpers will read a different
        // file.
        String sharedPrefsName = "com.mivorio.dev225140.app214200.Audio20728.PlaylistManager";
        SharedPreferences sharedPrefs = getSharedPreferences(sharedPrefsName, Context.MODE_PRIVATE);

        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();

            if (editor != null) {
                editor.putString(PREF_STATUS, status.name());
                editor.commit();
            }
        }

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // A null intent carries no action, so nothing runs and no status changes.
        if (intent != null) {
            final String action = intent.getAction();

            if ("com.mivorio.dev225140.app214200.Audio20728.PlaylistManager.action.LOAD".equals(action)) {

                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra("com.mivorio.dev225140.app214200.PlaylistManager.extra.FILENAME");
                // The default of 86400000 ms is 24 hours; a value of 0 or less turns off the
                // freshness check in loadSavedPlaylist().
                long maxAge = intent.getLongExtra("com.mivorio.dev225140.app214200.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                // A missing or empty filename ends the load with ERROR_LOADING and no read is
                // attempted.
                if (filename != null && !"".equals(filename)) {

                    Playlist playlist = loadSavedPlaylist(filename, maxAge);
                    // Any of the three cancel signals outranks the result, so even a playlist that
                    // loaded is reported as CANCELLED_LOADING.
                    if (cancelled || (serializer != null && serializer.isCancelled()) || (builder != null && builder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            broadcastLoaded(playlist, filename);
                        } else {
                            // Status here tells receivers why, such as STALE, NOT_FOUND or
                            // ERROR_LOADING.
                            broadcastNotLoaded(filename);
                        }
                    }

                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } else if ("com.mivorio.dev225140.app214200.Audio20728.PlaylistManager.action.EXPAND".equals(action)) {

                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = intent.getParcelableExtra("com.mivorio.dev225140.app214200.PlaylistManager.extra.PLAYLIST");
                String playlistId = null;

                Playlist expandedPlaylist = null;

                if (playlist != null) {

                    playlistId = playlist.getId();

                    // The four ids name string-array resources that are handed to addTracks() as
                    // parallel arrays.
                    int filesArrayId = intent.getIntExtra("com.mivorio.dev225140.app214200.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesArrayId = intent.getIntExtra("com.mivorio.dev225140.app214200.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descsArrayId = intent.getIntExtra("com.mivorio.dev225140.app214200.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int typesArrayId = intent.getIntExtra("com.mivorio.dev225140.app214200.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    String filename = intent.getStringExtra("com.mivorio.dev225140.app214200.PlaylistManager.extra.FILENAME");

                    boolean saveIt = false;
                    // Only a non-empty filename can enable saving; a null filename passes this
                    // check, and savePlaylist() then turns it into ERROR_SAVING.
                    if (!"".equals(filename)) {
                        saveIt = intent.getBooleanExtra("com.mivorio.dev225140.app214200.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }

                    // Checked before any builder is made, so a CANCEL that arrived first ends the
                    // expand here with no build.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        return;
                    } else {
                        if (playlist != null) {

                            Resources res = getResources();

                            if (res != null) {

                                // Assigned to the field before build() so onStartCommand can
                                // cancel this builder while it works.
                                builder = new PlaylistBuilder(playlist.getId(), playlist.getActivityClassName());

                                if (builder != null) {
                                    String[] files = res.getStringArray(filesArrayId);
                                    String[] titles = res.getStringArray(titlesArrayId);
                                    String[] descs = res.getStringArray(descsArrayId);
                                    String[] types = res.getStringArray(typesArrayId);

                                    // Copies name, options, current index and existing tracks from
                                    // the input playlist, then appends the tracks described by the
                                    // resource arrays.
                                    expandedPlaylist = builder.name(playlist.getName())
                                            .options(playlist.getOptions())
                                            .currentTrack(playlist.getCurrentIndex())
                                            .tracks(playlist.getTracks())
                                            .addTracks(files, titles, descs, types)
                                            .build();
                                }

                            }

                        }

                    }

                    // Check whether operation was cancelled during the call to builder.build()
                    if (builder != null && builder.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (expandedPlaylist != null) {
                            // EXPANDED is set and broadcast before the optional save, so receivers
                            // get the expanded playlist even if the save later fails; the status
                            // then moves on to SAVED or ERROR_SAVING.
                            setStatus(PlaylistStatus.EXPANDED);
                            broadcastExpanded(expandedPlaylist);

                            if (saveIt) {
                                savePlaylist(expandedPlaylist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }

                } else {
                    // No PLAYLIST extra, so there is also no id to report.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if ("com.mivorio.dev225140.app214200.Audio20728.PlaylistManager.action.SAVE".equals(action)) {

                // savePlaylist() validates its arguments and sets the final status itself.
                setStatus(PlaylistStatus.SAVING);

                Playlist playlist = intent.getParcelableExtra("com.mivorio.dev225140.app214200.PlaylistManager.extra.PLAYLIST");
                String filename = intent.getStringExtra("com.mivorio.dev225140.app214200.PlaylistManager.extra.FILENAME");

                savePlaylist(playlist, filename);

            } else if ("com.mivorio.dev225140.app214200.Audio20728.PlaylistManager.action.CANCEL".equals(action)) {

                // cancelling is handled in onStartCommand()

            }

        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            final String action = intent.getAction();

            if ("com.mivorio.dev225140.app214200.Audio20728.PlaylistManager.action.CANCEL".equals(action)) {

                // Runs on the thread delivering start commands while onHandleIntent may be busy;
                // the volatile field lets the worker see it.
                cancelled = true;

                if (serializer != null) {
                    // The state is set directly, which the serializer's isCancelled() checks in
                    // the load path report afterwards.
                    serializer.state = TaskState.CANCELLED;
                }

                if (builder != null) {
                    builder.cancel();
                }

                // Asks the service to stop; onDestroy then cancels the serializer and builder
                // again if they are still pending or running.
                stopSelf();

            }

        }

        // The super call still queues this intent, so CANCEL also reaches onHandleIntent, where it
        // does nothing.
        return super.onStartCommand(intent, flags, startId);

    }

    /**
     * Returns a playlist only when the file loaded and is fresh. After a cancelled load the status
     * stays LOADING; a failed one ends in ERROR_LOADING.
     */
    private Playlist loadSavedPlaylist(String filename, long maxAge) {

        Playlist playlist = null;

        // A new serializer per load replaces any earlier one in the field, so cancels target this
        // read.
        serializer = new PlaylistSerializer();

        if (serializer != null) {
            try {
                // Captured before the read, so age is measured from when the load started.
                long loadTime = System.currentTimeMillis();
                serializer.readFile(this, filename);
                if (serializer.isCancelled() || serializer.isFailed()) {
                    // nothing usable was loaded
                    if (serializer.isFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                } else {
                    // Example: with timestamp 1,000 and loadTime 90,001,000, age is 90,000,000,
                    // above a maxAge of 86,400,000, so the status is STALE and null is returned; a
                    // negative age, a timestamp later than loadTime, is stale too.
                    long age = loadTime - serializer.timestamp;
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = serializer.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException is a subclass of IOException and must be caught first to
                // report NOT_FOUND rather than ERROR_LOADING.
                Log.w("PlaylistManager", "File not found, VAVAVOOM: " + filename);
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {

        // A null playlist or a missing or empty filename is rejected before any serializer is
        // made.
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        } else {

            setStatus(PlaylistStatus.SAVING);

            // Replacing the field while the status is SAVING keeps onDestroy from marking this
            // write cancelled.
            serializer = new PlaylistSerializer(playlist);

            if (serializer == null) {
                return;
            }

            try {
                serializer.writeFile(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                // Returns here so the error broadcast at the end only runs when writeFile() threw.
                return;
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
            }
        }

        // Reached only when writeFile() threw, with status already ERROR_SAVING.
        broadcastError(filename, null);

    }

    private void broadcastLoaded(Playlist playlist, String filename) {

        // A null playlist sends nothing.
        if (playlist != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.mivorio.dev225140.app214200.Audio20728.PlaylistManager.broadcast.PLAYLIST_LOADED");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra("com.mivorio.dev225140.app214200.PlaylistManager.extra.PLAYLIST", playlist);
            broadcastIntent.putExtra("com.mivorio.dev225140.app214200.PlaylistManager.extra.FILENAME", filename);
            sendBroadcast(broadcastIntent);
        }
    }

    private void broadcastNotLoaded(String filename) {

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev225140.app214200.Audio20728.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name lets receivers tell STALE, NOT_FOUND and other causes apart.
        broadcastIntent.putExtra("com.mivorio.dev225140.app214200.PlaylistManager.extra.STATUS", status.name());
        broadcastIntent.putExtra("com.mivorio.dev225140.app214200.PlaylistManager.extra.FILENAME", filename);
        sendBroadcast(broadcastIntent);
    }

    private void broadcastExpanded(Playlist playlist) {

        if (playlist != null) {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.mivorio.dev225140.app214200.Audio20728.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            broadcastIntent.putExtra("com.mivorio.dev225140.app214200.PlaylistManager.extra.PLAYLIST", playlist);
            broadcastIntent.putExtra("com.mivorio.dev225140.app214200.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
            sendBroadcast(broadcastIntent);
        }

    }

    private void broadcastSaved(String filename) {

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev225140.app214200.Audio20728.PlaylistManager.broadcast.PLAYLIST_SAVED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev225140.app214200.PlaylistManager.extra.FILENAME", filename);
        sendBroadcast(broadcastIntent);
    }

    private void broadcastError(String filename, String playlistId) {

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev225140.app214200.Audio20728.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // STATUS is always sent; FILENAME and PLAYLIST_ID are added only when non-null.
        broadcastIntent.putExtra("com.mivorio.dev225140.app214200.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcastIntent.putExtra("com.mivorio.dev225140.app214200.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra("com.mivorio.dev225140.app214200.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    static boolean isExpanding(ContextWrapper ctx) {
        // These helpers read the persisted status, so they report the last step any instance
        // recorded, not whether the service is running now.
        return getStatus(ctx) == PlaylistStatus.EXPANDING;
    }

    static boolean isActive(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        // True only for LOADING or EXPANDING; SAVING does not count as active here.
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSaving(ContextWrapper ctx) {
        PlaylistStatus status = getStatus(ctx);
        // Also true during EXPANDING, which can end in a save when SAVE_AFTER_EXPANDING is set.
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

}
