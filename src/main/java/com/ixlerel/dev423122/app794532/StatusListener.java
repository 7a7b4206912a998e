package com.ixlerel.dev423122.app794532;

/**
 * Told by an {@link AudioCacheMap} whenever the state of one of its items changes.
 */
public interface StatusListener {
    void onStatusChanged(String key, CacheItem.CacheState state);
}
