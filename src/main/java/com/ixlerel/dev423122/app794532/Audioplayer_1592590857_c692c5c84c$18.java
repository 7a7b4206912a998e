/*
 * Opens the activity's info dialog for the captured item with no track details. It closes dialog
 * 3, takes title and path from the item, and clears the info fields.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_c692c5c84c$18 implements Runnable {
    final Audioplayer_1592590857_c692c5c84c activity;
    final AudioItem item;

    Audioplayer_1592590857_c692c5c84c$18(final Audioplayer_1592590857_c692c5c84c activity, final AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer_1592590857_c692c5c84c.access$4500(this.activity);
        // Unlike the TrackInfo callback, access$4700 runs here before the fields are set, not
        // after infoDialogShown.
        Audioplayer_1592590857_c692c5c84c.access$4700(this.activity);
        this.activity.itemTitle = this.item.title;
        this.activity.infoTitle = "";
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoComment = "";
        this.activity.itemPath = this.item.path;
        Audioplayer_1592590857_c692c5c84c.access$4300(this.activity);
        this.activity.infoDialogShown = true;
        this.activity.showDialog(2);
    }
}
