/*
 * Fills the activity's track-info fields for one audio item from a TrackInfo and shows dialog 2
 * after removing dialog 3. A null info leaves artist, album and year as empty strings; the
 * shoutcast field is always cleared, and title and description come from the item.
 */
package com.ixlerel.dev423122.app794532;

// References Audioplayer_1592590857_af14576bde.access$4300
final class Audioplayer_1592590857_af14576bde$17 implements TrackInfoCallback { 

    Audioplayer_1592590857_af14576bde$17(Audioplayer_1592590857_af14576bde activity, AudioItem audioItem) {
        this.owner = activity;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        owner.removeDialog(3);
        Audioplayer_1592590857_af14576bde.access$4500(owner);
        owner.trackInfoTitle = item.title;
        if (info != null) {
            owner.trackInfoArtist = info.artist;
            owner.trackInfoAlbum = info.album;
            owner.trackInfoYear = info.year;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        // Runs only after every track-info field has been assigned; showingTrackInfo is set after
        // it.
        Audioplayer_1592590857_af14576bde.access$4300(owner);
        owner.showingTrackInfo = true;
        Audioplayer_1592590857_af14576bde.access$4700(owner);
        owner.showDialog(2);
    }

    private final Audioplayer_1592590857_af14576bde owner;
    private final AudioItem item;
}
