/*
 * Passes a track info loader's callbacks back to the owning activity and tags each result with the
 * item the lookup was started for.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_335d8bc07b$16 implements TrackInfoLoader.ResultListener {
    final Audioplayer_1592590857_335d8bc07b owner;

    final AudioItem item;

    Audioplayer_1592590857_335d8bc07b$16(Audioplayer_1592590857_335d8bc07b activity, AudioItem item) {
        this.owner = activity;
        this.item = item;
    }

    @Override
    public final void onResult(LoadResult loadResult) {
        this.owner.onTrackInfoResult(item, loadResult);
    }

    @Override
    public final void onMessage(String message, int type) {
        // only the messages of these result types are kept
        if (type == -3 || type == -1) {
            // A later qualifying message overwrites an earlier one, so the owner keeps only the
            // most recent.
            owner.trackInfoMessage = message;
        }
    }
}
