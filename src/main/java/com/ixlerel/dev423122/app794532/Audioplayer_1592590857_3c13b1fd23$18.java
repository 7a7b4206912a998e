/*
 * Shows track info for one item with nothing looked up: after removing dialog 3 it takes title and
 * description from the item, blanks artist, album, year and shoutcast, marks track info as showing
 * and shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_3c13b1fd23$18 implements Runnable {
    final Audioplayer_1592590857_3c13b1fd23 owner;
    final AudioItem item;

    Audioplayer_1592590857_3c13b1fd23$18(Audioplayer_1592590857_3c13b1fd23 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Audioplayer_1592590857_3c13b1fd23.access$4500(this.owner);
        Audioplayer_1592590857_3c13b1fd23.access$4700(this.owner);
        this.owner.trackInfoTitle = this.item.title;
        this.owner.trackInfoArtist = "";
        this.owner.trackInfoAlbum = "";
        this.owner.trackInfoYear = "";
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDescription = this.item.description;
        Audioplayer_1592590857_3c13b1fd23.access$4300(this.owner);
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(2);
    }
}
