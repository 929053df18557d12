/*
 * Tracks the binding to AudioCacheService for an Audio20727 screen. On connect it stores the
 * service, marks it bound and switches it to a named cache file. On disconnect it clears the bound
 * flag and the expand task.
 */
package com.mivorio.dev225140.app214200;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection implements ServiceConnection {
    final Audio20727 audio;

    CacheConnection(Audio20727 audio) {
        this.audio = audio;
    }

    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder; any other IBinder makes this cast throw
        // ClassCastException.
        this.audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.audio.serviceBound = true;
        this.audio.cacheService.switchCache("Audio20729_cache.dat");
        Audio20727.isCacheRefreshEnabled();
    }

    public final void onServiceDisconnected(ComponentName className) {
        this.audio.serviceBound = false;
        Audio20727.clearExpandTask(this.audio);
        Audio20727.isCacheRefreshEnabled();
    }
}
