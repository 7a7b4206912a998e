/*
 * Shows the info dialog for one AudioItem without track details: it removes dialog 3, fills title
 * and description from the item with every other info field blank, and shows dialog 2. Unlike the
 * TrackInfoCallback in $17, access$4700 runs here before the fields are filled and before
 * infoReady is set.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_bea1c817ce$18 implements Runnable {
    final Audioplayer_1592590857_bea1c817ce activity;
    final AudioItem item;

    Audioplayer_1592590857_bea1c817ce$18(final Audioplayer_1592590857_bea1c817ce activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer_1592590857_bea1c817ce.access$4500(this.activity);
        Audioplayer_1592590857_bea1c817ce.access$4700(this.activity);
        this.activity.infoTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoNotes = "";
        this.activity.infoDescription = this.item.description;
        Audioplayer_1592590857_bea1c817ce.access$4300(this.activity);
        this.activity.infoReady = true;
        this.activity.showDialog(2);
    }
}
