/*
 * Passes the track result for one AudioItem back to the activity's trackResolved, together with
 * the item it was created for. On error codes -3 or -1 it keeps the error string in lastBadHtml;
 * any other code is ignored.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_c733139e96$16 implements TrackResolver.ResultListener {

    Audioplayer_1592590857_c733139e96$16(Audioplayer_1592590857_c733139e96 activity, AudioItem audioitem) {
        outer = activity;
        item = audioitem;
    }

    @Override
    public final void onItemResolved(TrackResult trackresult) {
        outer.trackResolved(item, trackresult);
    }

    @Override
    public final void onError(String s, int errCode) {
        if(errCode == -3 || errCode == -1) {
            outer.lastBadHtml = s;
        }
    }

    final Audioplayer_1592590857_c733139e96 outer;
    final AudioItem item;
}
