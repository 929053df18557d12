package com.mivorio.dev225140.app214200;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver class used to capture FileDownloader broadcasts from the FileDownloader service.
 */
public class FileDownloaderReceiver extends BroadcastReceiver {
    /**
     * The service whose cache items this receiver updates from downloader broadcasts.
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
        String action = intent.getAction();

        if ("com.mivorio.dev225140.app214200.FileDownloader.broadcast.DOWNLOADING".equals(action)){
            String url = intent.getStringExtra("com.mivorio.dev225140.app214200.extra.FROM_URI");

            // Only URLs present in the currently loaded cache are updated. Results for items of a
            // cache that has since been switched out are dropped.
            if (url != null && url.length() > 0 && service.cache.isLoaded(url)) {
                String toPath = intent.getStringExtra("com.mivorio.dev225140.app214200.extra.TO_PATH");
                service.cache.setState(url, CacheState.DOWNLOADING);
                service.broadcastDownloading(url, toPath);
            }
        }

        // The actions are mutually exclusive, so at most one branch runs per broadcast even though
        // this starts a new if.
        if ("com.mivorio.dev225140.app214200.FileDownloader.broadcast.DOWNLOADED".equals(action)){
            String url = intent.getStringExtra("com.mivorio.dev225140.app214200.extra.FROM_URI");

            if (url != null && url.length() > 0 && service.cache.isLoaded(url)) {
                String toPath = intent.getStringExtra("com.mivorio.dev225140.app214200.extra.TO_PATH");
                // The item is marked active before its state becomes DOWNLOADED, so listeners
                // reacting to the state change already see it active.
                service.cache.setActive(url, true);
                service.cache.setState(url, CacheState.DOWNLOADED);

                // The autoplay flag set by the service on the download request is passed back here
                // unchanged.
                boolean autoplay = intent.getBooleanExtra("com.mivorio.dev225140.app214200.extra.AUTOPLAY", false);
                service.broadcastDownloaded(url, toPath, autoplay);
            }
        } else if ("com.mivorio.dev225140.app214200.FileDownloader.broadcast.CANCELLED".equals(action)){
            String url = intent.getStringExtra("com.mivorio.dev225140.app214200.extra.FROM_URI");
            if (url != null && url.length() > 0 && service.cache.isLoaded(url)) {
                // Cancellation only changes the state. No broadcast follows, unlike the other
                // outcomes.
                service.cache.setState(url, CacheState.CANCELLED);
            }
        } else if ("com.mivorio.dev225140.app214200.FileDownloader.broadcast.ERROR".equals(action)){
            String url = intent.getStringExtra("com.mivorio.dev225140.app214200.extra.FROM_URI");
            if (url != null && url.length() > 0 && service.cache.isLoaded(url)) {
                service.cache.setState(url, CacheState.ERROR);

                // Check for a message
                String error = intent.getStringExtra("com.mivorio.dev225140.app214200.extra.ERROR_MESSAGE");
                // A non-empty downloader message is sent through broadcastFileError. Without one,
                // a generic error is broadcast.
                if (error !=null && error.length() > 0) service.broadcastFileError(error);
                else service.broadcastError();
            }
        }
    }

}
