/*
 * Opens the track-info dialog for one item with only its title and description, blanking artist,
 * album, year and shoutcast. It takes the same steps as the TrackInfoCallback path with a null
 * result, except that the API timer is cancelled before the fields are set rather than after.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_82ed456766$18 implements Runnable {
    final Audioplayer_1592590857_82ed456766 this$0;
    final AudioItem item;

    Audioplayer_1592590857_82ed456766$18(Audioplayer_1592590857_82ed456766 this$0, AudioItem item) {
        this.this$0 = this$0;
        this.item = item;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        this.this$0.dismissProgress();
        this.this$0.cancelTrackInfoApiTimer();
        this.this$0.trackInfoTitle = this.item.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.item.description;
        this.this$0.prepareTrackInfoLayout();
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
