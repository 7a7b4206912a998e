package com.ixlerel.dev423122.app794532;

/**
 * What the audio cache knows about one track (keyed by its URI): the state of its download or
 * playback, whether its file is in the cache, where that file is and the saved progress. The
 * service hands out copies, so a page reads a steady snapshot.
 */
public class CacheItem {

    public enum CacheState {
        NONE,
        QUEUED,
        DOWNLOADING,
        DOWNLOADED,
        READY,
        CANCELLED,
        ERROR,
        PLAYING,
        STREAMING,
        STOPPED,
        PAUSED
    }

    /**
     * The file in the cache: a name inside the cache directory (resolve it with
     * {@link AudioCacheService#getFilePath(String)}), or an absolute path; empty when none.
     */
    public String fileName = "";
    /** True while the track's file is kept in the cache (set once its download completed). */
    public boolean partial;
    public CacheState state = CacheState.NONE;
    /** The saved position of the track, 0 to start from the beginning. */
    public int progress;

    /** An item that is not in the cache. */
    public static CacheItem empty() {
        // A new item on every call, so a caller may fill it in without touching anyone else's.
        return new CacheItem();
    }

    /**
     * Copies every field, so a page can change its copy without changing the service's item; a new
     * field must be added here as well.
     */
    CacheItem copy() {
        CacheItem item = new CacheItem();
        item.fileName = fileName;
        item.partial = partial;
        item.state = state;
        item.progress = progress;
        return item;
    }
}
