/*
 * Callback that fills the owner's track-info fields from one AudioItem and the TrackInfo it gets,
 * then swaps dialog id 3 for dialog id 2 and marks the info as showing.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_663deccee6$17
implements TrackInfoCallback {
    final /* synthetic */ Audioplayer_1592590857_663deccee6 owner;
    final /* synthetic */ AudioItem item;

    Audioplayer_1592590857_663deccee6$17(Audioplayer_1592590857_663deccee6 audioplayer_1592590857_663deccee6, AudioItem audioItem) {
        this.owner = audioplayer_1592590857_663deccee6;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.owner.removeDialog(3);
        Audioplayer_1592590857_663deccee6.access$4500(this.owner);
        this.owner.infoName = this.item.name;
        // A null TrackInfo sets artist, title and album to empty strings rather than null, while
        // name and path still come from the item.
        if (trackInfo != null) {
            this.owner.infoArtist = trackInfo.artist;
            this.owner.infoTitle = trackInfo.title;
            this.owner.infoAlbum = trackInfo.album;
        } else {
            this.owner.infoArtist = "";
            this.owner.infoTitle = "";
            this.owner.infoAlbum = "";
        }
        this.owner.infoExtra = "";
        this.owner.infoPath = this.item.path;
        Audioplayer_1592590857_663deccee6.access$4300(this.owner);
        this.owner.showingTrackInfo = true;
        Audioplayer_1592590857_663deccee6.access$4700(this.owner);
        this.owner.showDialog(2);
    }
}
