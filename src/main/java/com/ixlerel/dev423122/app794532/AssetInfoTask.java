/*
 * Turns an asset's file descriptor into a TrackInfo. load points a MediaMetadataRetriever at the
 * descriptor's byte range, readTags pulls each tag through tag and number, and the finally block
 * frees both the retriever and the descriptor whatever happens. readTags and release are static
 * and package-visible, so they need no task instance.
 */
package com.ixlerel.dev423122.app794532;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the tags of an asset through {@link MediaMetadataRetriever} on its file descriptor.
 * Execute with the descriptor from {@code getAssets().openFd(path)}; the task closes it.
 */
public class AssetInfoTask extends TrackInfoTask<AssetFileDescriptor> {

    public AssetInfoTask(TrackInfoCallback callback) {
        super(callback);
    }

    public AssetInfoTask(StreamInfoTask2.ResultListener listener) {
        super(listener);
    }

    @Override
    Object load(AssetFileDescriptor afd) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The offset and length limit the read to the asset's own bytes, because an asset
            // descriptor can point into a larger file.
            retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            return readTags(retriever);
        } catch (RuntimeException e) {
            return fail(afd.toString(), StreamInfoTask2.ERROR_NO_METADATA);
        } finally {
            // This runs after the return value is computed, so the tags are already copied out
            // before the retriever is released.
            release(retriever);
            try {
                afd.close();
            } catch (IOException ignored) {
                // nothing more to free
            }
        }
    }

    /** The tags the retriever found, "" (or 0) for each one it did not. */
    static TrackInfo readTags(MediaMetadataRetriever retriever) {
        TrackInfo info = new TrackInfo();
        info.title = tag(retriever, MediaMetadataRetriever.METADATA_KEY_TITLE);
        info.artist = tag(retriever, MediaMetadataRetriever.METADATA_KEY_ARTIST);
        // A file with only an album-artist tag still gets an artist.
        if (info.artist.length() == 0) {
            info.artist = tag(retriever, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
        }
        info.album = tag(retriever, MediaMetadataRetriever.METADATA_KEY_ALBUM);
        info.year = tag(retriever, MediaMetadataRetriever.METADATA_KEY_YEAR);
        info.genre = tag(retriever, MediaMetadataRetriever.METADATA_KEY_GENRE);
        info.duration = number(tag(retriever, MediaMetadataRetriever.METADATA_KEY_DURATION));
        // The retriever gives bits per second, and integer division turns that into kilobits:
        // 128000 becomes 128, and 127999 becomes 127.
        info.bitrate = (int) (number(tag(retriever, MediaMetadataRetriever.METADATA_KEY_BITRATE)) / 1000);
        return info;
    }

    static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException | RuntimeException ignored) {
            // already released
        }
    }

    private static String tag(MediaMetadataRetriever retriever, int key) {
        String value = retriever.extractMetadata(key);
        return (value == null) ? "" : value.trim();
    }

    private static long number(String value) {
        try {
            // The value is never null here because tag returns "" for a missing tag, and a
            // non-numeric tag such as "abc" counts as 0.
            return (value.length() == 0) ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
