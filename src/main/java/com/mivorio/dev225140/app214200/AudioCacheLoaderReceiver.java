package com.mivorio.dev225140.app214200;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver class used to capture cache load broadcasts from the AudioCacheLoader service.
 */
public class AudioCacheLoaderReceiver extends BroadcastReceiver {
    /**
     * The service whose loading state and cache this receiver updates.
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
            // Only the result for the file currently in loadingFile is applied. Results of loads
            // replaced by a newer request are dropped.
            if (filename != null && filename.equals(service.loadingFile)) {
                service.loadedFile = filename;
                // The loaded map replaces the service's cache outright. Entries in the previous
                // map are no longer reachable through the service.
                service.cache = (AudioCacheMap)intent.getParcelableExtra("com.mivorio.dev225140.app214200.extra.AUDIO_CACHE");
                // Clear the pending load if it is this file
                if (filename.equals(service.pendingLoad))
                    service.pendingLoad = "";

                // The replacement map is given a listener before anyone is told it is loaded.
                service.cache.setListener(new LoaderStateListener(this));
                service.broadcastLoaded(filename);
                // The flags are cleared only after the broadcast has gone out.
                service.loading = false;
                service.loadingFile = "";
            }
        } else if ("com.mivorio.dev225140.app214200.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            String filename  = intent.getStringExtra("com.mivorio.dev225140.app214200.extra.FILENAME");
            if (filename != null && filename.equals(service.loadingFile)) {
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
