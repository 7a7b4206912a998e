/*
 * Passes a successful track lookup, together with the audio item captured at construction, to
 * outer.loadTrackInfo2. On an error it records the stream type only for codes -3 and -1 and
 * ignores any other code.
 */
package com.ixlerel.dev423122.app794532;

final class TrackResultListener implements StreamInfoTask2.ResultListener {
final Audioplayer_1592590857_7d98f00bde outer;
final AudioItem audioItem;
TrackResultListener(Audioplayer_1592590857_7d98f00bde outer,AudioItem audioItem){
this.outer=outer;
this.audioItem=audioItem;
}

    @Override
    public final void onResult(LoadResult dr) {
        outer.loadTrackInfo2(audioItem, dr);
    }

    @Override
    public final void onError(String type, int errorMessageResource) {
        if (errorMessageResource == -3 || errorMessageResource == -1) {
            outer.streamType = type;
        }
    }
}
