package com.ixlerel.dev423122.app794532;

/**
 * Receives the stream info result for an audio item and hands it to the player.
 */
final class TrackResultCallback implements StreamInfoTask2.ResultListener {
    final Audioplayer_1592590857_4e0505aa8e audioplayer;
    final AudioItem item;

    TrackResultCallback(Audioplayer_1592590857_4e0505aa8e audioplayer, AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public void onResult(LoadResult t) {
        Audioplayer_1592590857_4e0505aa8e.applyTrackResult(
                audioplayer, item, t
        );
    }

    @Override
    public void onError(String url, int errorCode) {
        // Only these error codes record the failing URL.
        if (errorCode == -3
                || errorCode == -1) {
            audioplayer.lastBadHtml = url;
        }
    }
}
