/*
 * Fills the owning activity's track-info fields from a TrackInfo lookup for one item, then removes
 * dialog 3 and the progress indicator and shows dialog 2. Title and description always come from
 * the item; artist, album and year come from the result.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_82ed456766$17 implements TrackInfoCallback {
    final Audioplayer_1592590857_82ed456766 this$0;
    final AudioItem item;

    Audioplayer_1592590857_82ed456766$17(Audioplayer_1592590857_82ed456766 this$0, AudioItem item) {
        this.this$0 = this$0;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo value) {
        this.this$0.removeDialog(3);
        this.this$0.dismissProgress();
        this.this$0.trackInfoTitle = this.item.title;
        // A null result still opens the dialog, with artist, album and year blank and only the
        // item's title and description filled.
        if (value != null) {
            this.this$0.trackInfoArtist = value.artist;
            this.this$0.trackInfoAlbum = value.album;
            this.this$0.trackInfoYear = value.year;
        } else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }
        // The shoutcast field is cleared in both cases.
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.item.description;
        this.this$0.prepareTrackInfoLayout();
        this.this$0.showingTrackInfo = true;
        this.this$0.cancelTrackInfoApiTimer();
        this.this$0.showDialog(2);
    }
}
