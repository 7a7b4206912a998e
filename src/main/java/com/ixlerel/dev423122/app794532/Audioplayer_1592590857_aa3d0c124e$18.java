/*
 * Shows the track-info dialog for an item without fetched details. It takes the same steps as the
 * callback in $17 does for a null result: only the URL and name come from the item, and artist,
 * title, album and comment are blanked.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_aa3d0c124e$18 implements Runnable {
    final Audioplayer_1592590857_aa3d0c124e activity;
    final AudioItem item;

    Audioplayer_1592590857_aa3d0c124e$18(Audioplayer_1592590857_aa3d0c124e audioplayer_1592590857_aa3d0c124e, AudioItem audioItem) {
        this.activity = audioplayer_1592590857_aa3d0c124e;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audioplayer_1592590857_aa3d0c124e.stopTrackInfoRequest(this.activity);
        this.activity.infoUrl = this.item.url;
        this.activity.infoArtist = "";
        this.activity.infoTitle = "";
        this.activity.infoAlbum = "";
        this.activity.infoComment = "";
        this.activity.infoName = this.item.name;
        Audioplayer_1592590857_aa3d0c124e.updateTrackInfo(this.activity);
        // As in $17, the flag is raised before the dialog is prepared and dialog 2 is shown.
        this.activity.showTrackInfo = true;
        Audioplayer_1592590857_aa3d0c124e.prepareTrackInfoDialog(this.activity);
        this.activity.showDialog(2);
    }
}
