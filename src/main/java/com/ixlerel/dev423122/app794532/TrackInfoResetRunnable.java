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
        // Same fallback as a null result, except the dialog is prepared before the fields are
        // filled in.
        activity.removeDialog(3);

        activity.finishTrackInfoRequest();
        activity.prepareTrackInfoDialog();
        activity.trackInfoTitle = item.title;
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.description;

        activity.updateTrackInfo();
        activity.remoteTrackInfo = true;
        activity.showDialog(2);
    }
}
