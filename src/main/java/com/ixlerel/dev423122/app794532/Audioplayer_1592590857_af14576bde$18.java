/*
 * Shows track info for one audio item without any fetched details: it removes dialog 3, sets
 * artist, album, year and shoutcast to empty strings, copies title and description from the item,
 * and shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

// References Audioplayer_1592590857_af14576bde.access$4300
final class Audioplayer_1592590857_af14576bde$18 implements Runnable { 

    Audioplayer_1592590857_af14576bde$18(Audioplayer_1592590857_af14576bde activity, AudioItem audioItem) {
        this.owner = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Audioplayer_1592590857_af14576bde.access$4500(owner);
        // Unlike the TrackInfo callback, access$4700 runs here before the fields are assigned.
        Audioplayer_1592590857_af14576bde.access$4700(owner);
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        Audioplayer_1592590857_af14576bde.access$4300(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }

    private final Audioplayer_1592590857_af14576bde owner;
    private final AudioItem item;
}
