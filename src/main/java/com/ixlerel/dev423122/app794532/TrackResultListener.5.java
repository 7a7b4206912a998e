/*
 * Passes each loaded track result on to the owner's onTrackInfoLoaded, paired with the item this
 * listener was built for.
 */
package com.ixlerel.dev423122.app794532;

final class TrackResultListener implements TrackResultLoader.ResultListener {
    final Audioplayer_1592590857_2c5adc78f2 owner;
    final AudioItem                         item;

    TrackResultListener(Audioplayer_1592590857_2c5adc78f2 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackResult(TrackResult trackResult) {
        owner.onTrackInfoLoaded(item, trackResult);
    }

    @Override
    public final void onError(String html, int code) {
        // Only error codes -3 and -1 keep the HTML in the owner's lastBadHtml. Any other code is
        // ignored here.
        switch (code)
        {
            case -3:
            case -1:
                {
                    owner.lastBadHtml = html;
                    break;
                }
        }
    }
}
