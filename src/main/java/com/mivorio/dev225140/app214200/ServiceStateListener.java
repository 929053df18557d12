/*
 * Relays each state change from the service's own store: broadcast first, then the service's
 * cacheListener, which is skipped when null.
 */
package com.mivorio.dev225140.app214200;

final class ServiceStateListener implements CacheStateListener {
    final AudioCacheService service;

    ServiceStateListener(AudioCacheService service) {
        this.service = service;
    }

    public final void onStateChanged(String key, CacheState state) {
        this.service.broadcastStatus(key, state);
        if (this.service.cacheListener != null) {
            this.service.cacheListener.onStateChanged(key, state);
        }
    }
}
