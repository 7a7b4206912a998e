/*
 * Fills the owner's track-info fields for one item when track info arrives, after removing dialog
 * 3, then shows dialog 2. Title and description always come from the item; artist, album and year
 * come from the callback or are blanked when it is null, and the shoutcast field is always
 * cleared.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_3c13b1fd23$17 implements TrackInfoCallback {
    final Audioplayer_1592590857_3c13b1fd23 owner;
    final AudioItem item;

    Audioplayer_1592590857_3c13b1fd23$17(Audioplayer_1592590857_3c13b1fd23 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.owner.removeDialog(3);
        Audioplayer_1592590857_3c13b1fd23.access$4500(this.owner);
        this.owner.trackInfoTitle = this.item.title;
        if(trackInfo != null) {
            this.owner.trackInfoArtist = trackInfo.artist;
            this.owner.trackInfoAlbum = trackInfo.album;
            this.owner.trackInfoYear = trackInfo.year;
        }
        else {
            this.owner.trackInfoArtist = "";
            this.owner.trackInfoAlbum = "";
            this.owner.trackInfoYear = "";
        }

        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.item.description;
        Audioplayer_1592590857_3c13b1fd23.access$4300(this.owner);
        // The showing flag is set before the dialog is shown.
        this.owner.showingTrackInfo = true;
        Audioplayer_1592590857_3c13b1fd23.access$4700(this.owner);
        this.owner.showDialog(2);
    }
}
