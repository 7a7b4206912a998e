/*
 * Fills the owner's info fields for one AudioItem from fetched track metadata, then shows dialog
 * 2. Title and description always come from the item; artist, album and genre come from the
 * TrackInfo, or become empty strings when it is null. The loading dialog and loading state are
 * cleared first, and the fields are refreshed before the dialog is shown.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_6e66550814$17 implements TrackInfoCallback {
    final Audioplayer_1592590857_6e66550814 owner;
    final AudioItem item;

    Audioplayer_1592590857_6e66550814$17(Audioplayer_1592590857_6e66550814 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        this.owner.removeDialog(3);
        this.owner.stopInfoLoading();
        this.owner.infoTitle = this.item.title;
        if (info != null) {
            this.owner.infoArtist = info.artist;
            this.owner.infoAlbum = info.album;
            this.owner.infoGenre = info.genre;
        } else {
            this.owner.infoArtist = "";
            this.owner.infoAlbum = "";
            this.owner.infoGenre = "";
        }
        this.owner.infoComment = "";
        this.owner.infoDescription = this.item.description;
        // The fields are refreshed only after every info value is set, so the dialog shows this
        // item's data.
        this.owner.refreshInfoFields();
        this.owner.infoDialogRequested = true;
        this.owner.clearInfoRequest();
        this.owner.showDialog(2);
    }
}
