/*
 * Finishes deleting one cache entry's file. On success it deactivates the entry, resets it to
 * READY and broadcasts the deletion with its path; on failure it broadcasts an error message
 * naming the path.
 */
package com.mivorio.dev225140.app214200;

final class DeleteFileCallback implements DeleteCallback {
    final AudioCacheService service;
    final String key;
    final String path;

    DeleteFileCallback(AudioCacheService service, String key, String path) {
        this.service = service;
        this.key = key;
        this.path = path;
    }

    public final void onComplete(boolean success) {
        if (success) {
            this.service.cache.setActive(this.key, false);
            this.service.cache.setState(this.key, CacheState.READY);
            this.service.broadcastDeleted(this.key, this.path);
            return;
        }
        this.service.broadcastErrorMessage(this.key, "Unable to delete file: '" + this.path + "'");
    }
}
