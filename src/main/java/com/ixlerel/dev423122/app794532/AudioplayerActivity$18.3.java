/*
 * Runnable that removes dialog 3 and shows dialog 2 for one item with only its title and
 * description; the other track info fields are cleared.
 */
package com.ixlerel.dev423122.app794532;

final class AudioplayerActivity$18 implements Runnable {

    final AudioplayerActivity owner;

    final AudioItem item;

    AudioplayerActivity$18(AudioplayerActivity activity, AudioItem item) {
        this.owner = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);

        owner.disposeLoadingTrackInfo();

        // Unlike the info callback, the old dialog is disposed before the fields are set.
        owner.disposeTrackInfoDlg();

        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;

        owner.fixTrackInfo();

        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
