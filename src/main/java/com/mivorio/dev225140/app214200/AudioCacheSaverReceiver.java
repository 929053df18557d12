package com.mivorio.dev225140.app214200;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver class used to capture cache save broadcasts from the AudioCacheSaver service.
 */
public class AudioCacheSaverReceiver extends BroadcastReceiver {
    /**
     * The service whose saving state and pendingLoad this receiver drives.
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
            // Results for any file other than the current savingFile are ignored. This keeps a
            // superseded save from starting the pending load early.
            if (filename != null && filename.equals(service.savingFile)) {
                service.broadcastSaved(filename);
                service.saving = false;
                service.savingFile = "";

                // Success, cancellation and error all go on to the pending load. A failed save
                // does not block switchCache from finishing.
                if (service.pendingLoad != null && service.pendingLoad.length() > 0){
                    service.loadCache(service.pendingLoad);
                    // pendingLoad is cleared here even when loadCache skipped the request because
                    // that file was already loading.
                    service.pendingLoad = "";
                }
            }
        } else if ("com.mivorio.dev225140.app214200.AudioCacheSaver.broadcast.CANCELLED".equals(action)){
            String filename = intent.getStringExtra("com.mivorio.dev225140.app214200.extra.FILENAME");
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
