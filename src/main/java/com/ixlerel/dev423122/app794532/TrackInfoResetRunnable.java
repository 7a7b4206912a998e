/*
 * Shows the dialog with id 2 for one item with only its own title and description, clearing every
 * looked-up field, after removing the dialog with id 3.
 */
package com.ixlerel.dev423122.app794532;

final class TrackInfoResetRunnable implements Runnable {

    final Audioplayer_1592590857_0f2159763a activity;
    final AudioItem item;

    TrackInfoResetRunnable(final Audioplayer_1592590857_0f2159763a activity, final AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // Same fallback as a null result.
        activity.removeDialog(3);

        activity.finishTrackInfoRequest();
        // Title and description come from the item itself, so they still appear though no lookup
        // data is used.
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;

        activity.updateTrackInfo();
        activity.remoteTrackInfo = true;
        activity.prepareTrackInfoDialog();
        activity.showDialog(2);
    }
}
