/*
 * Opens the track-info dialog for one audio item without any lookup result. After dismissing
 * dialog 3 and resetting state, it takes only the item's title and description and leaves artist,
 * album, year and shoutcast blank. It then runs the same refresh, flag, prepare and show steps as
 * the track-info callback, so the dialog shows only the item's own data.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_4d3617ccde$18 implements Runnable {
    final Audioplayer_1592590857_4d3617ccde audioplayer;
    final AudioItem item;

    Audioplayer_1592590857_4d3617ccde$18(Audioplayer_1592590857_4d3617ccde audioplayer, AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void run() {
        this.audioplayer.removeDialog(3);
        Audioplayer_1592590857_4d3617ccde.resetTrackInfoState(this.audioplayer);
        this.audioplayer.trackInfoTitle = this.item.title;
        this.audioplayer.trackInfoArtist = "";
        this.audioplayer.trackInfoAlbum = "";
        this.audioplayer.trackInfoYear = "";
        this.audioplayer.trackInfoShoutcast = "";
        this.audioplayer.trackInfoDescription = this.item.description;
        Audioplayer_1592590857_4d3617ccde.updateTrackInfoViews(this.audioplayer);
        this.audioplayer.showingTrackInfo = true;
        Audioplayer_1592590857_4d3617ccde.prepareTrackInfoDialog(this.audioplayer);
        this.audioplayer.showDialog(2);
    }
}
