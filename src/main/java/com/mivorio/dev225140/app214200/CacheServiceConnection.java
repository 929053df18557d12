/*
 * Connects the activity to its cache service. On connect it stores the service, marks it bound and
 * loads the cache file. On disconnect it clears the bound flag and the expand task. Both callbacks
 * call isCacheRefreshEnabled() and ignore its result.
 */
package com.mivorio.dev225140.app214200;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
   final Audio20727 activity;

   CacheServiceConnection(Audio20727 audio) {
      this.activity = audio;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.activity.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
      this.activity.serviceBound = true;
      // Runs only after cacheService is assigned, because the call goes through that field.
      this.activity.cacheService.loadCache("Audio20727_cache.dat");
      Audio20727.isCacheRefreshEnabled();
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      this.activity.serviceBound = false;
      Audio20727.clearExpandTask(this.activity);
      Audio20727.isCacheRefreshEnabled();
   }
}
