/*
 * Callback that fills the player's track-info fields once info arrives for an audio item: title
 * and description always come from the item, and artist, album and year come from the info. It
 * then updates the display and shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class TrackInfoReceiver implements TrackInfoCallback {
    final Audioplayer_1592590857_4e0505aa8e audioplayer;
    final AudioItem item;
    TrackInfoReceiver(Audioplayer_1592590857_4e0505aa8e audioplayer, AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }
    @Override
    public void onTrackInfo(TrackInfo info) {
        audioplayer.removeDialog(3);
        Audioplayer_1592590857_4e0505aa8e.resetTrackInfo(audioplayer);
        audioplayer.trackInfoTitle = item.title;
        // A null info still opens the dialog, with artist, album and year set to empty strings
        // instead of null.
        if (info != null) {
            audioplayer.trackInfoArtist = info.artist;
            audioplayer.trackInfoAlbum = info.album;
            audioplayer.trackInfoYear = info.year;
        } else {
            audioplayer.trackInfoArtist = "";
            audioplayer.trackInfoAlbum = "";
            audioplayer.trackInfoYear = "";
        }
        audioplayer.trackInfoShoutcast = "";
        audioplayer.trackInfoDescription = item.description;
        Audioplayer_1592590857_4e0505aa8e.updateTrackInfoDisplay(audioplayer);
        audioplayer.showingTrackInfo = true;
        Audioplayer_1592590857_4e0505aa8e.refreshTrackInfoLayout(audioplayer);
        audioplayer.showDialog(2);
    }
}
