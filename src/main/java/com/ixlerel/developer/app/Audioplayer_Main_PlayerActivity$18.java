/*
 * Fallback that removes dialog 3 and shows dialog 2 with only the captured item's title and
 * description, blanking artist, album, year and shoutcast.
 */
package com.ixlerel.developer.app;

final class Audioplayer_Main_PlayerActivity$18 implements Runnable {
    final /* synthetic */ AudioItem val$item;
    final /* synthetic */ Audioplayer_Main_PlayerActivity this$0;

    Audioplayer_Main_PlayerActivity$18(Audioplayer_Main_PlayerActivity this$0, AudioItem item) {
        this.this$0 = this$0;
        this.val$item = item;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Audioplayer_Main_PlayerActivity.access$4500(this.this$0);
        // Unlike the TrackInfoListener path, access$4700 runs before the fields are filled and
        // before showingTrackInfo is set.
        Audioplayer_Main_PlayerActivity.access$4700(this.this$0);
        this.this$0.trackInfoTitle = this.val$item.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$item.description;
        Audioplayer_Main_PlayerActivity.access$4300(this.this$0);
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
