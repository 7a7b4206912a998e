/*
 * Track info callback that fills the outer player's info fields for the captured AudioItem. It
 * removes dialog 3 and calls access$4500, then sets name and description from the item and artist,
 * title and album from trackInfo. It then calls access$4300, sets showTrackInfo, calls access$4700
 * and shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_d464f89e49$17 implements TrackInfoCallback
{
    final Audioplayer_1592590857_d464f89e49 audioplayer;
    final AudioItem val$item;
    
    Audioplayer_1592590857_d464f89e49$17(final Audioplayer_1592590857_d464f89e49 audioplayer, final AudioItem val$item) {
        this.audioplayer = audioplayer;
        this.val$item = val$item;
    }
    
    @Override
    public final void onTrackInfo(final TrackInfo trackInfo) {
        this.audioplayer.removeDialog(3);
        Audioplayer_1592590857_d464f89e49.access$4500(this.audioplayer);
        this.audioplayer.infoName = this.val$item.name;
        // A null trackInfo sets artist, title and album to empty strings rather than leaving
        // earlier values in place.
        if (trackInfo != null) {
            this.audioplayer.infoArtist = trackInfo.artist;
            this.audioplayer.infoTitle = trackInfo.title;
            this.audioplayer.infoAlbum = trackInfo.album;
        }
        else {
            this.audioplayer.infoArtist = "";
            this.audioplayer.infoTitle = "";
            this.audioplayer.infoAlbum = "";
        }
        // The comment field is cleared whatever trackInfo holds.
        this.audioplayer.infoComment = "";
        this.audioplayer.infoDescription = this.val$item.description;
        Audioplayer_1592590857_d464f89e49.access$4300(this.audioplayer);
        this.audioplayer.showTrackInfo = true;
        Audioplayer_1592590857_d464f89e49.access$4700(this.audioplayer);
        this.audioplayer.showDialog(2);
    }
}
