/*
 * Handles track info arriving for one audio item: removes dialog 3, fills the activity's track
 * info fields from the item and the info, then shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class AudioplayerActivity$17 implements TrackInfoCallback {

    final AudioplayerActivity owner;

    final AudioItem item;

    AudioplayerActivity$17(AudioplayerActivity activity, AudioItem item) {
        this.owner = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        owner.removeDialog(3);

        owner.disposeLoadingTrackInfo();

        owner.trackInfoTitle = item.title;
        // A null info still shows the dialog, with artist, album and year left empty.
        if (info != null) {
            owner.trackInfoArtist = info.artist;
            owner.trackInfoAlbum = info.album;
            owner.trackInfoYear = info.year;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;

        owner.fixTrackInfo();

        owner.showingTrackInfo = true;

        owner.disposeTrackInfoDlg();

        owner.showDialog(2);
    }
}
