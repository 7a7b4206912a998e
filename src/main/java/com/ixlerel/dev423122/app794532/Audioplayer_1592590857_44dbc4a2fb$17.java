/*
 * Handles track info delivered for one AudioItem: it removes dialog 3, fills the player's
 * trackInfo fields and shows dialog 2. Title and description always come from the item, and
 * artist, album and year come from the tag.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_44dbc4a2fb$17 implements TrackInfoCallback {
    final Audioplayer_1592590857_44dbc4a2fb audioplayer;
    final AudioItem item;

    Audioplayer_1592590857_44dbc4a2fb$17(Audioplayer_1592590857_44dbc4a2fb audioplayer, AudioItem item) {
        this.audioplayer = audioplayer;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo tag) {
        audioplayer.removeDialog(3);
        Audioplayer_1592590857_44dbc4a2fb.access$4500(audioplayer);
        audioplayer.trackInfoTitle = item.title;
        // A null tag blanks artist, album and year rather than keeping earlier values; the
        // Shoutcast field is always cleared.
        if (tag != null) {
            audioplayer.trackInfoArtist = tag.artist;
            audioplayer.trackInfoAlbum = tag.album;
            audioplayer.trackInfoYear = tag.year;
        } else {
            audioplayer.trackInfoArtist = "";
            audioplayer.trackInfoAlbum = "";
            audioplayer.trackInfoYear = "";
        }
        audioplayer.trackInfoShoutcast = "";
        audioplayer.trackInfoDescription = item.description;
        Audioplayer_1592590857_44dbc4a2fb.access$4300(audioplayer);
        audioplayer.showingTrackInfo = true;
        Audioplayer_1592590857_44dbc4a2fb.access$4700(audioplayer);
        audioplayer.showDialog(2);
    }

}
