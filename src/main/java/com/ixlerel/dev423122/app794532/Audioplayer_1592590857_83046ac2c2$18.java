/*
 * Shows track info for one audio item from its own title and description only, going through the
 * same steps the $17 callback takes when its track info is null.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_83046ac2c2$18 implements Runnable {
    final /* synthetic */ Audioplayer_1592590857_83046ac2c2 activity;
    final /* synthetic */ AudioItem item;

    Audioplayer_1592590857_83046ac2c2$18(Audioplayer_1592590857_83046ac2c2 Audioplayer_1592590857_83046ac2c2, AudioItem audioItem) {
        this.activity = Audioplayer_1592590857_83046ac2c2;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer_1592590857_83046ac2c2.stopTrackInfoTask(this.activity);
        // Only title and description come from the item; artist, album, year and Shoutcast are
        // cleared so values from an earlier item are not shown.
        this.activity.trackInfoTitle = this.item.title;
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.description;
        // The text must be rebuilt before the dialog is prepared and shown, or the dialog would
        // show the earlier text.
        Audioplayer_1592590857_83046ac2c2.updateTrackInfoText(this.activity);
        this.activity.showingTrackInfo = true;
        Audioplayer_1592590857_83046ac2c2.prepareTrackInfoDialog(this.activity);
        this.activity.showDialog(2);
    }
}
