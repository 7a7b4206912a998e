/*
 * Shows dialog 2 for one AudioItem without fetched metadata: after removing dialog 3 and stopping
 * info loading, it sets title and description from the item, blanks artist, album, genre and
 * comment, refreshes the fields and shows the dialog.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_6e66550814$18 implements Runnable {
    final Audioplayer_1592590857_6e66550814 owner;
    final AudioItem item;

    Audioplayer_1592590857_6e66550814$18(Audioplayer_1592590857_6e66550814 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        this.owner.removeDialog(3);
        this.owner.stopInfoLoading();
        this.owner.clearInfoRequest();
        this.owner.infoTitle = this.item.title;
        this.owner.infoArtist = "";
        this.owner.infoAlbum = "";
        this.owner.infoGenre = "";
        this.owner.infoComment = "";
        this.owner.infoDescription = this.item.description;
        this.owner.refreshInfoFields();
        this.owner.infoDialogRequested = true;
        this.owner.showDialog(2);
    }
}
