package com.ixlerel.dev423122.app794532;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/**
 * Reads the tags of a file that is not an asset through {@link MediaMetadataRetriever}: a network
 * URL (http, https…) or a local path. Execute with the track's URI.
 */
public class StreamInfoTask extends TrackInfoTask<String> {

    public StreamInfoTask(TrackInfoCallback callback) {
        super(callback);
    }

    public StreamInfoTask(StreamInfoTask2.ResultListener listener) {
        super(listener);
    }

    @Override
    Object load(String uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (uri.contains("://")) {
                retriever.setDataSource(uri, new HashMap<String, String>());
            } else {
                retriever.setDataSource(uri);
            }
            return AssetInfoTask.readTags(retriever);
        } catch (RuntimeException e) {
            return fail(uri, StreamInfoTask2.ERROR_NO_METADATA);
        } finally {
            AssetInfoTask.release(retriever);
        }
    }
}
