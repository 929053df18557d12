/*
 * Forwards state changes seen by the loader receiver to the service that owns it: each change is
 * broadcast first, then handed to the service's cacheListener when one is set.
 */
package com.mivorio.dev225140.app214200;

final class LoaderStateListener implements CacheStateListener {
    final AudioCacheService.AudioCacheLoaderReceiver receiver;

    LoaderStateListener(AudioCacheService.AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    public final void onStateChanged(String key, CacheState state) {
        this.receiver.service.broadcastStatus(key, state);
        if (this.receiver.service.cacheListener != null) {
            this.receiver.service.cacheListener.onStateChanged(key, state);
        }
    }
}
