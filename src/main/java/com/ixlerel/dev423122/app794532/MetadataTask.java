package com.ixlerel.dev423122.app794532;

/**
 * A piece of work a page holds while it waits on the cache service or a track-info lookup, and
 * drops or cancels when the screen or the cache connection goes away. {@link AudioCacheService}
 * is one; a task that runs in the background (an AsyncTask) cancels through its own method.
 */
public interface MetadataTask {
    /** Cancels the work if it is still running; returns false when there was nothing to cancel. */
    default boolean cancel(boolean mayInterruptIfRunning) {
        // The default for holders with nothing to cancel, such as the cache service.
        return false;
    }
}
