/*
 * Keeps a map of audio cache entries keyed by URL, answers every CacheHost query and update by
 * forwarding to that map, and drives three helper services: FileDownloader fetches audio files,
 * while AudioCacheSaver and AudioCacheLoader write and read the whole map to a named file.
 * Requests arrive as start intents or direct calls, each helper is started with an intent, and its
 * outcome comes back as a broadcast caught by one of the three nested receivers. Those receivers
 * update entry states and the shared loading, saving and pendingLoad fields, then rebroadcast
 * under AudioCache action names. Switching to another cache file saves the open one first and
 * loads the new one only when the save ends. Receivers are registered in onCreate and unregistered
 * in onDestroy, which also starts a final save.
 */
package com.mivorio.dev225140.app214200;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements CacheHost by forwarding to the cache field, so a caller holding the service can query
 * entries without reaching the map directly; each forwarding method returns an empty or default
 * value instead when cache is null, as it is after onDestroy.
 */
public class AudioCacheService extends Service implements CacheHost {
    /**
     * Name of the cache file currently open. Empty means none has been loaded, which makes
     * switchCache load directly instead of saving first; it is set only when a LOADED broadcast
     * matches loadingFile.
     */
    String loadedFile = "";
    /**
     * True from loadCache until the loader reports loaded, cancelled or error for loadingFile;
     * also reset when the loader receiver is registered or unregistered.
     */
    boolean loading;
    /**
     * File name of the load in progress. loadCache refuses a second request for the same name, and
     * loader broadcasts naming any other file are ignored.
     */
    String loadingFile;
    /**
     * True from saveCache until the saver reports saved, cancelled or error for savingFile.
     */
    boolean saving;
    /**
     * File name of the save in progress; a newer saveCache call for a different file overwrites
     * it, so only the latest save's broadcasts are acted on.
     */
    String savingFile;
    /**
     * File to load once the running save ends, set by switchCache and consumed by the saver
     * receiver; empty means no switch is waiting.
     */
    String pendingLoad = "";
    /**
     * Listener handed in through setListener; held apart from the listener placed on the cache map
     * itself.
     */
    CacheStateListener cacheListener;
    /**
     * Replaced in onCreate when it is the shared default instance, replaced again by the map
     * parcelled back from the loader, and set to null in onDestroy.
     */
    CacheHost cache = new AudioCacheMap();

    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;

    private final Handler handler = new Handler();

    @Override
    public final void setListener(CacheStateListener listener) {
        this.cacheListener = listener;
    }

    /**
     * On TIRAMISU and later, runtime-registered receivers must state whether they are exported;
     * RECEIVER_NOT_EXPORTED restricts delivery to broadcasts from this app. Older platforms take
     * no flag.
     */
    private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(receiver, filter);
    }

    /**
     * Falls back to CacheItem.empty() rather than null, so callers can use the result without a
     * null check.
     */
    @Override
    public final CacheItem getItem(String url) {
        if (cache != null)
            return cache.getItem(url);

        return CacheItem.empty();
    }

    /**
     * Each broadcast helper sends an implicit intent with the default category; listeners tell
     * outcomes apart by action and read the cache file name from the FILENAME extra.
     */
    final void broadcastSaved(final String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev225140.app214200.AudioCache.broadcast.SAVED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev225140.app214200.extra.FILENAME", filename);
        sendBroadcast(broadcastIntent);
    }

    final void broadcastLoaded(final String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev225140.app214200.AudioCache.broadcast.LOADED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev225140.app214200.extra.FILENAME", filename);
        sendBroadcast(broadcastIntent);
    }

    final void broadcastCancelled(final String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev225140.app214200.AudioCache.broadcast.CANCELLED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev225140.app214200.extra.FILENAME", filename);
        sendBroadcast(broadcastIntent);
    }

    /**
     * Sends ERROR with an empty FILE extra, used when the saver or loader fails and no file name
     * is passed on.
     */
    final void broadcastError() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev225140.app214200.AudioCache.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev225140.app214200.extra.FILE", "");
        sendBroadcast(broadcastIntent);
    }

    /**
     * Same ERROR action as broadcastError, but with the FILE extra set to the given string.
     */
    final void broadcastFileError(final String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev225140.app214200.AudioCache.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev225140.app214200.extra.FILE", filename);
        sendBroadcast(broadcastIntent);
    }

    /**
     * The status travels as the enum constant's name string, for example READY, not as the enum
     * object.
     */
    final void broadcastStatus(final String file, final CacheState status) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev225140.app214200.AudioCache.broadcast.STATUS_CHANGE");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev225140.app214200.extra.STATUS", status.name());
        broadcastIntent.putExtra("com.mivorio.dev225140.app214200.extra.FILE", file);
        sendBroadcast(broadcastIntent);
    }

    /**
     * Relays downloader progress so listeners learn both the source URL and the local target path.
     */
    final void broadcastDownloading(String url, String path) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev225140.app214200.AudioCache.broadcast.DOWNLOADING");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev225140.app214200.extra.FROM_URI", url);
        broadcastIntent.putExtra("com.mivorio.dev225140.app214200.extra.TO_PATH", path);
        sendBroadcast(broadcastIntent);
    }

    @Override
    public final String getName() {
        if (cache != null)
            return cache.getName();

        return "";
    }

    /**
     * Like the other forwarding setters below, this becomes a no-op once cache is null.
     */
    @Override
    public final void setStateAtPosition(final String url, final int position, final CacheState status) {
        if (cache != null)
            cache.setStateAtPosition(url, position, status);
    }

    @Override
    public final void setPosition(final String url, final int position) {
        if (cache != null)
            cache.setPosition(url, position);
    }

    @Override
    public final void setState(final String url, final CacheState status) {
        if (cache != null)
            cache.setState(url, status);
    }

    @Override
    public final void setPath(final String url, final String path) {
        if (cache != null)
            cache.setPath(url, path);
    }

    /**
     * Carries the autoplay flag given to download so a listener can decide whether to start
     * playback of the finished file.
     */
    final void broadcastDownloaded(String url, String path, boolean autoplay) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev225140.app214200.AudioCache.broadcast.DOWNLOADED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev225140.app214200.extra.FROM_URI", url);
        broadcastIntent.putExtra("com.mivorio.dev225140.app214200.extra.TO_PATH", path);
        broadcastIntent.putExtra("com.mivorio.dev225140.app214200.extra.AUTOPLAY", autoplay);
        sendBroadcast(broadcastIntent);
    }

    @Override
    public final void setActive(String url, boolean active) {
        if (cache != null)
            cache.setActive(url, active);
    }

    // Results are reported asynchronously through broadcasts.
    public final boolean download(String url, boolean overwrite, boolean autoplay) {
        // Returns false for a null or empty URL, a null cache, or when a download is needed but no
        // network is available; true means either a download was started or ALREADY_IN_CACHE was
        // sent.
        if (cache != null && url != null && url.length() > 0) {
            // A download is needed when overwrite is set, the URL has no cache entry, or the
            // entry's file is gone from disk. Example: an entry cached at a path that was deleted
            // elsewhere gives exists() false, so it is fetched again even with overwrite false.
            if (overwrite || !cache.isCached(url) || !new File(cache.getPath(url)).exists()) {
                // Without a network the method falls through to return false and leaves the
                // entry's state unchanged.
                if (NetworkUtils.isAvailable(this)) {
                    // Mark as queued
                    cache.setState(url, CacheState.QUEUED);

                    // Make the audio cache directory if it does not exist
                    new File(cache.getName()).mkdirs();

                    // Generate a working cache file path
                    String path = cache.getUrl(url);

                    // Update the cache item path
                    cache.setPath(url, path);

                    // The target path is read back from the cache after setPath, so the downloader
                    // writes exactly where the entry now points.
                    Intent downloadIntent = new Intent(this, FileDownloader.class);
                    downloadIntent.putExtra("com.mivorio.dev225140.app214200.extra.FROM_URI", url);
                    downloadIntent.putExtra("com.mivorio.dev225140.app214200.extra.TO_PATH", cache.getPath(url));
                    // Asks the server for audio content; the downloader receives the header value
                    // as given.
                    downloadIntent.putExtra("com.mivorio.dev225140.app214200.extra.ACCEPT_HEADER", "audio/*");
                    downloadIntent.putExtra("com.mivorio.dev225140.app214200.extra.AUTOPLAY", autoplay);
                    // Overwrite is passed on so the downloader can act on it as well.
                    downloadIntent.putExtra("com.mivorio.dev225140.app214200.extra.OVERWRITE", overwrite);

                    // Reject downloads that come back as HTML
                    ArrayList<String> noDownloadMimeTypes = new ArrayList<String>();
                    noDownloadMimeTypes.add("text/html");
                    downloadIntent.putStringArrayListExtra("com.mivorio.dev225140.app214200.extra.UNACCEPTABLE_MIME_TYPES", noDownloadMimeTypes);

                    // Returns at once; progress and the result come back through
                    // FileDownloaderReceiver as DOWNLOADING, DOWNLOADED, CANCELLED or ERROR
                    // broadcasts.
                    startService(downloadIntent);
                    return true;
                }
            } else {
                // File is already cached
                cache.setState(url, CacheState.READY);

                // Entry and file both exist, so the state goes straight to READY and listeners get
                // the existing path, with autoplay passed through, instead of a new download.
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.mivorio.dev225140.app214200.AudioCache.broadcast.ALREADY_IN_CACHE");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra("com.mivorio.dev225140.app214200.extra.FROM_URI", url);
                broadcastIntent.putExtra("com.mivorio.dev225140.app214200.extra.TO_PATH", cache.getPath(url));
                broadcastIntent.putExtra("com.mivorio.dev225140.app214200.extra.AUTOPLAY", autoplay);
                sendBroadcast(broadcastIntent);
                return true;
            }
        }

        return false;
    }

    /**
     * Skips empty names and a repeat request for the file already being saved. The map is passed
     * as a Parcelable extra, which needs cache to be an AudioCacheMap or the cast throws.
     */
    private void saveCache(String filename) {
        if (filename != null && filename.length() > 0 && cache != null && !filename.equals(savingFile)) {
            Intent serviceIntent = new Intent(this, AudioCacheSaver.class);
            serviceIntent.putExtra("com.mivorio.dev225140.app214200.extra.AUDIO_CACHE", (AudioCacheMap) cache);
            serviceIntent.putExtra("com.mivorio.dev225140.app214200.extra.FILENAME", filename);
            saving = true;
            savingFile = filename;
            startService(serviceIntent);
        }
    }

    /**
     * Mirrors saveCache: a repeat request for the file already loading is dropped. Clearing a
     * matching pendingLoad keeps the saver receiver from starting the same load a second time.
     */
    final void loadCache(String filename) {
        if (filename != null && filename.length() > 0 && cache != null && !filename.equals(loadingFile)) {
            Intent serviceIntent = new Intent(this, AudioCacheLoader.class);
            serviceIntent.putExtra("com.mivorio.dev225140.app214200.extra.FILENAME", filename);
            loading = true;
            loadingFile = filename;
            startService(serviceIntent);

            // Clear any pending load if it equals new load filename
            if (filename.equals(pendingLoad))
                pendingLoad = "";
        }
    }

    /**
     * With no open cache the file loads at once. With a different file open, the new name is
     * parked in pendingLoad and the open file is saved; the saver receiver starts the load when
     * that save ends. Example: loadedFile a.dat and switchCache("b.dat") give pendingLoad b.dat,
     * saveCache("a.dat"), then loadCache("b.dat") on SAVED. Asking for the open file only clears
     * any pending switch.
     */
    public final void switchCache(String filename){
        if (filename != null && filename.length() > 0) {
            // Do we have a loaded cache
            if (loadedFile == null || loadedFile.length() == 0)
                loadCache(filename);
            else {
                if (!filename.equals(loadedFile)) {
                    // Set a pending load item
                    pendingLoad = filename;
                    // A cache is open so save it first
                    saveCache(loadedFile);
                } else
                    pendingLoad = "";
            }
        }
    }

    /**
     * Only an entry in DOWNLOADING state gets a CANCEL intent; entries that are QUEUED or in any
     * other state are left as they are, and the call returns nothing.
     */
    public final void cancelDownload(String url){
        if (cache != null && url != null && url.length() > 0) {
            CacheState currentState = cache.getState(url);
            if (currentState != CacheState.QUEUED) {
                if (currentState == CacheState.DOWNLOADING) {
                    Intent serviceIntent = new Intent("com.mivorio.dev225140.app214200.FileDownloader.action.CANCEL");
                    serviceIntent.putExtra("com.mivorio.dev225140.app214200.extra.FROM_URI", url);
                    startService(serviceIntent);
                }
            }
        }
    }

    @Override
    public final boolean isLoaded(String url){
        if (cache != null)
            return cache.isLoaded(url);

        return false;
    }

    /**
     * Carries both the URL and the path of the removed file.
     */
    final void broadcastDeleted(String url, String path) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev225140.app214200.AudioCache.broadcast.DELETED");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev225140.app214200.extra.FROM_URI", url);
        broadcastIntent.putExtra("com.mivorio.dev225140.app214200.extra.TO_PATH", path);
        sendBroadcast(broadcastIntent);
    }

    /**
     * Proceeds only for a cached URL while a network is available; otherwise returns false. An
     * existing file is handed to a FileDeleteTask whose callback receives the service, URL and
     * path; a file already missing is handled at once by marking the entry inactive and READY.
     * Returns true whenever it proceeds, even when the stored path is empty.
     */
    public final boolean deleteCache(String url) {
        if (cache != null && url != null && url.length() > 0 && NetworkUtils.isAvailable(this) && cache.isCached(url)){
            String file = cache.getPath(url);
            if (file != null && file.length() > 0) {
                if (new File(file).exists()){
                    FileDeleteTask task = new FileDeleteTask(new DeleteFileCallback(this, url, file));
                    task.execute(new String[] { file });
                } else {
                    cache.setActive(url, false);
                    cache.setState(url, CacheState.READY);
                }
            }

            return true;
        }

        return false;
    }

    @Override
    public final boolean isCached(String url) {
        if (cache != null)
            return cache.isCached(url);

        return false;
    }

    /**
     * NONE is returned when no cache is set, matching the state of an unknown entry.
     */
    @Override
    public final CacheState getState(String url) {
        if (cache != null)
            return cache.getState(url);

        return CacheState.NONE;
    }

    /**
     * Puts the message in ERROR_MESSAGE and the URL in FILE, so a listener gets both the text and
     * the entry it concerns.
     */
    final void broadcastErrorMessage(String url, String error) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.mivorio.dev225140.app214200.AudioCache.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.mivorio.dev225140.app214200.extra.ERROR_MESSAGE", error);
        broadcastIntent.putExtra("com.mivorio.dev225140.app214200.extra.FILE", url);
        sendBroadcast(broadcastIntent);
    }

    @Override
    public final String getPath(String url) {
        if (cache != null)
            return cache.getPath(url);

        return "";
    }

    @Override
    public final String getTitle(String url) {
        if (cache != null)
            return cache.getTitle(url);

        return "";
    }

    /**
     * download uses the map's getUrl result as the local file path for a URL and getName as the
     * directory it creates.
     */
    @Override
    public final String getUrl(String url) {
        if (cache != null)
            return cache.getUrl(url);

        return "";
    }

    @Override
    public void onCreate() {

        // A map still equal to the shared DEFAULT_CACHE instance is swapped for a fresh one, so
        // the listener set next goes on a map owned by this service.
        if (cache == null || cache == AudioCacheMap.DEFAULT_CACHE)
            cache = new AudioCacheMap();

        // Always want a listener
        cache.setListener(new ServiceStateListener(this));

        // Setup the file downloader broadcast receivers to catch completed downloads
        if (this.downloaderReceiver == null) {
            // One receiver covers all four downloader outcomes; the filter lists every action
            // FileDownloaderReceiver handles.
            IntentFilter filter = new IntentFilter("com.mivorio.dev225140.app214200.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev225140.app214200.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.mivorio.dev225140.app214200.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev225140.app214200.FileDownloader.broadcast.ERROR");
            // An intent is delivered only if every category it carries appears in the filter, so
            // broadcasts sent with CATEGORY_DEFAULT need it here.
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new FileDownloaderReceiver(this);
            if (downloaderReceiver != null)
                registerLocalReceiver(downloaderReceiver, filter);
        }

        // Setup the audio cache saver broadcast receivers to catch completed cache saves
        if (this.saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev225140.app214200.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.mivorio.dev225140.app214200.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev225140.app214200.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            saverReceiver = new AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerLocalReceiver(saverReceiver, filter);
                // The save state is reset only when the receiver is first registered, starting the
                // service with no save marked as running.
                saving = false;
                savingFile = "";
            }
        }

        // Setup the audio cache loader broadcast receivers to catch completed cache loads
        if (this.loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev225140.app214200.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.mivorio.dev225140.app214200.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev225140.app214200.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerLocalReceiver(loaderReceiver, filter);
                loading = false;
                loadingFile = "";
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancel the receivers
        if (this.downloaderReceiver != null) {
            // Receivers are removed before the final save below, so that save's outcome reaches
            // none of them and its completion is not acted on.
            unregisterReceiver(downloaderReceiver);
            this.downloaderReceiver = null;
        }

        if (this.saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            this.saverReceiver = null;
            // Clearing savingFile here also lets the final saveCache below pass its repeat-request
            // check.
            saving = false;
            savingFile = "";
        }

        if (this.loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            this.loaderReceiver = null;
            loading = false;
            loadingFile = "";
        }

        // Save the current cache just in case
        saveCache(loadedFile);

        // Remove the listener
        if (cache != null)
            cache.setListener(null);

        // From here every forwarding method returns its default value and no further cache changes
        // are recorded.
        cache = null;
    }

    // Called on service start
    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        // START needs no extra work; other known actions dispatch to save, load, download or
        // delete, and unknown actions do nothing. For save and load an empty or missing file name
        // falls back to the default cache file name.
        String action = intent.getAction();
        if (!action.equals("com.mivorio.dev225140.app214200.AudioCache.action.START")) {

            if (action.equals("com.mivorio.dev225140.app214200.AudioCache.action.SAVE_CACHE")) {
                String filename = intent.getStringExtra("com.mivorio.dev225140.app214200.extra.FILENAME");
                if (filename == null || filename.length() == 0) filename = "com.mivorio.dev225140.app214200_cache.dat";
                saveCache(filename);
            } else if (action.equals("com.mivorio.dev225140.app214200.AudioCache.action.LOAD_CACHE")) {
                String filename = intent.getStringExtra("com.mivorio.dev225140.app214200.extra.FILENAME");
                if (filename == null || filename.length() == 0) filename = "com.mivorio.dev225140.app214200_cache.dat";
                loadCache(filename);
            } else if (action.equals("com.mivorio.dev225140.app214200.AudioCache.action.SET_ITEM")) {

            } else if (action.equals("com.mivorio.dev225140.app214200.AudioCache.action.DOWNLOAD")) {
                String url = intent.getStringExtra("com.mivorio.dev225140.app214200.extra.FROM_URI");
                boolean overwrite = intent.getBooleanExtra("com.mivorio.dev225140.app214200.extra.OVERWRITE", false);
                boolean autoplay = intent.getBooleanExtra("com.mivorio.dev225140.app214200.extra.AUTOPLAY", false);
                download(url, overwrite, autoplay);
            } else if (action.equals("com.mivorio.dev225140.app214200.AudioCache.action.DELETE")) {
                String url = intent.getStringExtra("com.mivorio.dev225140.app214200.extra.FROM_URI");
                deleteCache(url);
            }
        }

        // The system will not recreate the service after killing it unless start intents are still
        // pending.
        return Service.START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind when new clients bind after all have
        // unbound.
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new ServiceBinder wrapping this service.
        return new ServiceBinder(this);
    }

    /**
     * Broadcast receiver class used to capture FileDownloader broadcasts from the FileDownloader service.
     */
    public static class FileDownloaderReceiver extends BroadcastReceiver {
        /**
         * The receiver keeps no state of its own; it reads and updates the service's cache and
         * uses its broadcast helpers.
         */
        final AudioCacheService service;

        /**
         *  Constructor that passes a reference to our audio cache service.
         *
         * @param inService The owning AudioCacheService
         */
        public FileDownloaderReceiver(AudioCacheService inService) {
            service = inService;
        }

        /**
         * Receive a broadcast from the FileDownloader service which asynchronously downloads
         * audio cache files in the background.
         *
         * While downloading, updates the cache item's state to DOWNLOADING and rebroadcasts the progress.
         *
         * Once downloaded, marks the cache item as active, updates its state to DOWNLOADED and broadcasts
         * that the file download has completed.
         *
         * If the download was cancelled only the state of the cache item is updated. If an error occurred
         * the state is set to ERROR and the error is broadcast.
         *
         * @param context The context in which the receiver is running.
         * @param intent The intent broadcast from the FileDownloader service.
         *
         * @see android.content.BroadcastReceiver
         */
        @Override
        public void onReceive(Context context, Intent intent){
            // Every branch ignores null or empty URLs and any URL for which the current map's
            // isLoaded returns false.
            String action = intent.getAction();

            // DOWNLOADING is tested in its own if, apart from the else-if chain below; the actions
            // differ, so at most one branch runs per broadcast.
            if ("com.mivorio.dev225140.app214200.FileDownloader.broadcast.DOWNLOADING".equals(action)){
                String url = intent.getStringExtra("com.mivorio.dev225140.app214200.extra.FROM_URI");

                if (url != null && url.length() > 0 && service.cache.isLoaded(url)) {
                    String toPath = intent.getStringExtra("com.mivorio.dev225140.app214200.extra.TO_PATH");
                    service.cache.setState(url, CacheState.DOWNLOADING);
                    service.broadcastDownloading(url, toPath);
                }
            }

            if ("com.mivorio.dev225140.app214200.FileDownloader.broadcast.DOWNLOADED".equals(action)){
                String url = intent.getStringExtra("com.mivorio.dev225140.app214200.extra.FROM_URI");

                if (url != null && url.length() > 0 && service.cache.isLoaded(url)) {
                    String toPath = intent.getStringExtra("com.mivorio.dev225140.app214200.extra.TO_PATH");
                    // The entry is marked active before its state changes to DOWNLOADED, so
                    // anything reacting to the state change already sees it active.
                    service.cache.setActive(url, true);
                    service.cache.setState(url, CacheState.DOWNLOADED);

                    boolean autoplay = intent.getBooleanExtra("com.mivorio.dev225140.app214200.extra.AUTOPLAY", false);
                    service.broadcastDownloaded(url, toPath, autoplay);
                }
            } else if ("com.mivorio.dev225140.app214200.FileDownloader.broadcast.CANCELLED".equals(action)){
                String url = intent.getStringExtra("com.mivorio.dev225140.app214200.extra.FROM_URI");
                if (url != null && url.length() > 0 && service.cache.isLoaded(url)) {
                    // Only the state changes on cancel; unlike the other outcomes, no AudioCache
                    // broadcast is sent.
                    service.cache.setState(url, CacheState.CANCELLED);
                }
            } else if ("com.mivorio.dev225140.app214200.FileDownloader.broadcast.ERROR".equals(action)){
                String url = intent.getStringExtra("com.mivorio.dev225140.app214200.extra.FROM_URI");
                if (url != null && url.length() > 0 && service.cache.isLoaded(url)) {
                    service.cache.setState(url, CacheState.ERROR);

                    // Check for a message
                    String error = intent.getStringExtra("com.mivorio.dev225140.app214200.extra.ERROR_MESSAGE");
                    // A non-empty message goes out through broadcastFileError, in the FILE extra;
                    // otherwise a plain ERROR with an empty FILE is sent.
                    if (error !=null && error.length() > 0) service.broadcastFileError(error);
                    else service.broadcastError();
                }
            }
        }

    }

    /**
     * Broadcast receiver class used to capture cache save broadcasts from the AudioCacheSaver service.
     */
    public static class AudioCacheSaverReceiver extends BroadcastReceiver {
        /**
         * The receiver reads and writes the service's saving, savingFile and pendingLoad fields
         * directly.
         */
        final AudioCacheService service;

        /**
         *  Constructor that passes a reference to our audio cache service.
         *
         * @param inService The owning AudioCacheService
         */
        public AudioCacheSaverReceiver(AudioCacheService inService) {
            service = inService;
        }

        /**
         *  Receive a broadcast from the AudioCacheSaver service which is asynchronously saving the
         *  AudioCache in the background. Once the save has finished, any pending cache load is started.
         *
         * @param context The context in which the receiver is running.
         * @param intent The intent broadcast from the AudioCacheSaver service.
         *
         * @see android.content.BroadcastReceiver
         */
        @Override
        public void onReceive(Context context, Intent intent){
            String action = intent.getAction();

            if ("com.mivorio.dev225140.app214200.AudioCacheSaver.broadcast.SAVED".equals(action)){
                String filename = intent.getStringExtra("com.mivorio.dev225140.app214200.extra.FILENAME");
                // Only the save the service is tracking counts; a broadcast for any other file
                // name, such as an older save replaced by a later saveCache call, is ignored.
                if (filename != null && filename.equals(service.savingFile)) {
                    service.broadcastSaved(filename);
                    service.saving = false;
                    service.savingFile = "";

                    // savingFile is cleared first, and then the deferred load from switchCache
                    // starts; loadCache also empties pendingLoad when the names match.
                    if (service.pendingLoad != null && service.pendingLoad.length() > 0){
                        service.loadCache(service.pendingLoad);
                        service.pendingLoad = "";
                    }
                }
            } else if ("com.mivorio.dev225140.app214200.AudioCacheSaver.broadcast.CANCELLED".equals(action)){
                String filename = intent.getStringExtra("com.mivorio.dev225140.app214200.extra.FILENAME");
                // A cancelled save still releases the deferred load, so a switch is not left
                // waiting on it.
                if (filename != null && filename.equals(service.savingFile)) {
                    service.broadcastCancelled(filename);
                    service.saving = false;
                    service.savingFile = "";

                    if (service.pendingLoad != null && service.pendingLoad.length() > 0){
                        service.loadCache(service.pendingLoad);
                        service.pendingLoad = "";
                    }
                }
            } else if ("com.mivorio.dev225140.app214200.AudioCacheSaver.broadcast.ERROR".equals(action)){
                String filename = intent.getStringExtra("com.mivorio.dev225140.app214200.extra.FILENAME");
                // A failed save also starts the deferred load; here the ERROR broadcast carries no
                // file name.
                if (filename != null && filename.equals(service.savingFile)) {
                    service.broadcastError();
                    service.saving = false;
                    service.savingFile = "";

                    if (service.pendingLoad != null && service.pendingLoad.length() > 0){
                        service.loadCache(service.pendingLoad);
                        service.pendingLoad = "";
                    }
                }
            }
        }
    }

    /**
     * Broadcast receiver class used to capture cache load broadcasts from the AudioCacheLoader service.
     */
    public static class AudioCacheLoaderReceiver extends BroadcastReceiver {
        /**
         * The receiver reads and writes the service's loading, loadingFile, loadedFile,
         * pendingLoad and cache fields.
         */
        final AudioCacheService service;

        /**
         *  Constructor that passes a reference to our audio cache service.
         *
         * @param inService The owning AudioCacheService
         */
        public AudioCacheLoaderReceiver(AudioCacheService inService) {
            service = inService;
        }

        /**
         * Receive a broadcast from the AudioCacheLoader service which is asynchronously loading the
         * AudioCache in the background.
         *
         * @param context The context in which the receiver is running.
         * @param intent The intent broadcast from the AudioCacheLoader service.
         *
         * @see android.content.BroadcastReceiver
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev225140.app214200.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev225140.app214200.extra.FILENAME");
                // Results for any file other than loadingFile are dropped, so an older load
                // replaced by a newer request cannot install its map.
                if (filename != null && filename.equals(service.loadingFile)) {
                    service.loadedFile = filename;
                    // The parcelled map replaces the service's map outright; entries held only in
                    // the previous map are not carried over.
                    service.cache = (AudioCacheMap)intent.getParcelableExtra("com.mivorio.dev225140.app214200.extra.AUDIO_CACHE");
                    // Clear the pending load if it is this file
                    if (filename.equals(service.pendingLoad))
                        service.pendingLoad = "";

                    // Sets a LoaderStateListener built from this receiver on the new map; the
                    // ServiceStateListener set in onCreate stayed on the replaced map.
                    service.cache.setListener(new LoaderStateListener(this));
                    service.broadcastLoaded(filename);
                    service.loading = false;
                    service.loadingFile = "";
                }
            } else if ("com.mivorio.dev225140.app214200.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String filename  = intent.getStringExtra("com.mivorio.dev225140.app214200.extra.FILENAME");
                if (filename != null && filename.equals(service.loadingFile)) {
                    // On cancel or error loadedFile and cache are left unchanged, so the previous
                    // map stays in use.
                    service.broadcastCancelled(filename);
                    service.loading = false;
                    service.loadingFile = "";
                }
            } else if ("com.mivorio.dev225140.app214200.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String filename = intent.getStringExtra("com.mivorio.dev225140.app214200.extra.FILENAME");
                if (filename != null && filename.equals(service.loadingFile)) {
                    service.broadcastError();
                    service.loading = false;
                    service.loadingFile = "";
                }
            }
        }
    }
}
