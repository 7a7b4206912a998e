/*
 * Fills the owner's track-info fields from the item alone, then refreshes the views, marks track
 * info as showing, and swaps dialog 3 for dialog 2. As a Runnable it can be posted to run later.
 */
package com.ixlerel.dev423122.app794532;

final class ShowBasicTrackInfoTask implements Runnable {
    final Audioplayer_1592590857_2c5adc78f2 owner;
    final AudioItem                         item;

    ShowBasicTrackInfoTask(Audioplayer_1592590857_2c5adc78f2 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Audioplayer_1592590857_2c5adc78f2.clearTrackInfo(owner);

        owner.trackInfoTitle = item.title;
        // Only the title and description come from the item. Artist, album, year and shoutcast are
        // set to empty strings here.
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        Audioplayer_1592590857_2c5adc78f2.refreshTrackInfoViews(owner);
        owner.showingTrackInfo = true;
        Audioplayer_1592590857_2c5adc78f2.prepareTrackInfoDialog(owner);
        owner.showDialog(2);
    }
}
