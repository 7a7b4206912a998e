/*
 * Passes a track resolver's results for one audio item back to the activity: a resolved track goes
 * to the activity's static handler along with the stored item, and only status codes -3 and -1
 * update its status message.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_aa3d0c124e$16 implements TrackResolver.Listener {
    final Audioplayer_1592590857_aa3d0c124e activity;
    final AudioItem item;

    Audioplayer_1592590857_aa3d0c124e$16(Audioplayer_1592590857_aa3d0c124e audioplayer_1592590857_aa3d0c124e, AudioItem audioItem) {
        this.activity = audioplayer_1592590857_aa3d0c124e;
        this.item = audioItem;
    }

    @Override
    public final void onResolved(ResolvedTrack resolvedTrack) {
        Audioplayer_1592590857_aa3d0c124e.onTrackResolved(this.activity, this.item, resolvedTrack);
    }

    @Override
    public final void onStatus(String str, int i) {
        // Any other status code is ignored, so the previous message stays in place.
        if (i == -3 || i == -1) {
            this.activity.statusMessage = str;
        }
    }
}
