package com.ixlerel.dev423122.app794532;

/**
 * Callback for deleting a merged cache file after its items were folded into the current map.
 */
final class AudioCacheDeleteCallback implements FileDeleteTask.DeleteCallback {
    private final String path;
    private final AudioCacheService service;

    AudioCacheDeleteCallback(AudioCacheService service, final String path) {
        this.service = service;
        this.path = path;
    }

    @Override
    public final void onResult(boolean success) {
        // the result of deleting a merged cache file is ignored
    }
}
