package com.ixlerel.dev423122.app794532;

import android.os.AsyncTask;

/**
 * The track-info tasks ({@link StreamInfoTask2} for live streams, {@link AssetInfoTask} for assets,
 * {@link StreamInfoTask} for other files): each reads its source in the background and hands the
 * outcome to its listener on the main thread. A cancelled task calls no listener.
 * <p>
 * A {@link TrackInfoCallback} gets the tags, or null on failure. A
 * {@link StreamInfoTask2.ResultListener} gets {@code onError(source, code)} on failure and then
 * always {@code onResult}, with {@link LoadResult#empty()} on failure.
 * <p>
 * A page may hold a running task as a {@link MetadataTask}: {@code cancel} is the AsyncTask's.
 */
public abstract class TrackInfoTask<Params> extends AsyncTask<Params, Void, Object> implements MetadataTask {

    private final TrackInfoCallback callback;
    private final StreamInfoTask2.ResultListener listener;
    private String errorSource;
    private int errorCode;

    TrackInfoTask(TrackInfoCallback callback) {
        this.callback = callback;
        this.listener = null;
    }

    TrackInfoTask(StreamInfoTask2.ResultListener listener) {
        this.callback = null;
        this.listener = listener;
    }

    /** Reads the source: a {@link TrackInfo} or a {@link LoadResult}, or null after {@link #fail}. */
    abstract Object load(Params source);

    /** Records why {@link #load} gives nothing. */
    final Object fail(String source, int code) {
        // Runs on the background thread. onPostExecute reads these only after AsyncTask has handed
        // the result to the main thread.
        errorSource = source;
        errorCode = code;
        return null;
    }

    @SafeVarargs
    @Override
    protected final Object doInBackground(Params... params) {
        // A missing or null parameter is a failure with no source. A listener then gets
        // onError(null, ERROR_NO_METADATA).
        if (params == null || params.length == 0 || params[0] == null) {
            return fail(null, StreamInfoTask2.ERROR_NO_METADATA);
        }
        return load(params[0]);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Each constructor sets exactly one of callback and listener, so only one branch runs.
        if (callback != null) {
            // A callback also gets null when the result is a LoadResult.
            callback.onTrackInfo((result instanceof TrackInfo) ? (TrackInfo) result : null);
        }
        if (listener != null) {
            // onError always comes before onResult, and onResult is never skipped.
            if (result == null) {
                listener.onError(errorSource, errorCode);
                listener.onResult(LoadResult.empty());
            } else if (result instanceof TrackInfo) {
                listener.onResult(LoadResult.fromTrackInfo((TrackInfo) result));
            } else {
                // Any other non-null result must be a LoadResult; any other type throws
                // ClassCastException on the main thread.
                listener.onResult((LoadResult) result);
            }
        }
    }
}
