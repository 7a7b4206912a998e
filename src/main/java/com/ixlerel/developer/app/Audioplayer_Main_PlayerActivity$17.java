/*
 * Fills the activity's track-info fields when details arrive for one captured AudioItem, then
 * removes dialog 3 and shows dialog 2.
 */
package com.ixlerel.developer.app;

final class Audioplayer_Main_PlayerActivity$17 implements TrackInfoListener {
    final /* synthetic */ AudioItem val$item;
    final /* synthetic */ Audioplayer_Main_PlayerActivity this$0;

    Audioplayer_Main_PlayerActivity$17(Audioplayer_Main_PlayerActivity this$0, AudioItem item) {
        this.this$0 = this$0;
        this.val$item = item;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        Audioplayer_Main_PlayerActivity.access$4500(this.this$0);
        this.this$0.trackInfoTitle = this.val$item.title;
        // A null TrackInfo blanks artist, album and year, while the title and description always
        // come from the captured item.
        if (trackInfo != null) {
            this.this$0.trackInfoArtist = trackInfo.artist;
            this.this$0.trackInfoAlbum = trackInfo.album;
            this.this$0.trackInfoYear = trackInfo.year;
        } else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }
        // The shoutcast field is cleared on both paths.
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        Audioplayer_Main_PlayerActivity.access$4300(this.this$0);
        // Here access$4700 is called after showingTrackInfo is set, later than in the fallback
        // Runnable for the same item.
        this.this$0.showingTrackInfo = true;
        Audioplayer_Main_PlayerActivity.access$4700(this.this$0);
        this.this$0.showDialog(2);
    }
}
