/*
 * Runnable that shows track info for one AudioItem with no tag data: it removes dialog id 3, takes
 * name and path from the item, leaves every other info field empty and shows dialog id 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_663deccee6$18
implements Runnable {
    final /* synthetic */ Audioplayer_1592590857_663deccee6 owner;
    final /* synthetic */ AudioItem item;

    Audioplayer_1592590857_663deccee6$18(Audioplayer_1592590857_663deccee6 audioplayer_1592590857_663deccee6, AudioItem audioItem) {
        this.owner = audioplayer_1592590857_663deccee6;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        Audioplayer_1592590857_663deccee6.access$4500(this.owner);
        // Unlike the TrackInfo callback, this calls access$4700 before the fields are filled
        // rather than after.
        Audioplayer_1592590857_663deccee6.access$4700(this.owner);
        this.owner.infoName = this.item.name;
        this.owner.infoArtist = "";
        this.owner.infoTitle = "";
        this.owner.infoAlbum = "";
        this.owner.infoExtra = "";
        this.owner.infoPath = this.item.path;
        Audioplayer_1592590857_663deccee6.access$4300(this.owner);
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(2);
    }
}
