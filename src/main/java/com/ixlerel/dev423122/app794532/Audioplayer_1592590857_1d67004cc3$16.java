/*
 * Listener that hands a track parse result, together with the AudioItem captured when it was
 * created, to the outer object's onTrackParsed. On a status report it stores the track id in the
 * outer object's failedTrackId, but only for the result codes -3 and -1.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_1d67004cc3$16
    implements
    TrackParser.ResultListener {

    final Audioplayer_1592590857_1d67004cc3 outer;
    final AudioItem item;
    
    Audioplayer_1592590857_1d67004cc3$16(Audioplayer_1592590857_1d67004cc3 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onParsed(LoadResult loadResult) {
        outer.onTrackParsed(item, loadResult);
    }
    
    @Override
    public final void onStatus(String id, int result) {
        if (result == -3 || result == -1) {
            outer.failedTrackId = id;
        }
    }

}
