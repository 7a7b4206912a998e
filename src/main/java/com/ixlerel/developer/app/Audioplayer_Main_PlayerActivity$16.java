/*
 * Callback for a track-result lookup bound to one AudioItem: results go to the activity through
 * access$2900 together with that item, and only errors with code -3 or -1 keep their message in
 * lastBadHtml, while other error codes are ignored.
 */
package com.ixlerel.developer.app;

final class Audioplayer_Main_PlayerActivity$16 implements TrackResultLoader.ResultListener {
    final /* synthetic */ AudioItem val$item;
    final /* synthetic */ Audioplayer_Main_PlayerActivity this$0;

    Audioplayer_Main_PlayerActivity$16(Audioplayer_Main_PlayerActivity this$0, AudioItem item) {
        this.this$0 = this$0;
        this.val$item = item;
    }

    @Override
    public final void onTrackResult(TrackResult trackResult) {
        Audioplayer_Main_PlayerActivity.access$2900(this.this$0, this.val$item, trackResult);
    }

    @Override
    public final void onTrackError(String message, int errorCode) {
        if (errorCode == -3 || errorCode == -1) {
            this.this$0.lastBadHtml = message;
        }
    }
}
