/*
 * Receives track info for the stored item and fills the owner's track-info fields with the item's
 * title and description plus the info's artist, album and year. It then refreshes the views, marks
 * track info as showing, and swaps dialog 3 for dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class TrackInfoLoadedCallback implements TrackInfoCallback {
    final Audioplayer_1592590857_2c5adc78f2 owner;
    final AudioItem                         item;

    TrackInfoLoadedCallback(Audioplayer_1592590857_2c5adc78f2 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        owner.removeDialog(3);
        Audioplayer_1592590857_2c5adc78f2.clearTrackInfo(owner);
        owner.trackInfoTitle = item.title;

        // A null info is accepted: the three fields fall back to empty strings, which matches what
        // the basic task shows.
        if (info != null) {
            owner.trackInfoArtist = info.artist;
            owner.trackInfoAlbum = info.album;
            owner.trackInfoYear = info.year;
        }
        else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }

        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        Audioplayer_1592590857_2c5adc78f2.refreshTrackInfoViews(owner);
        owner.showingTrackInfo = true;
        Audioplayer_1592590857_2c5adc78f2.prepareTrackInfoDialog(owner);
        owner.showDialog(2);
    }
}
