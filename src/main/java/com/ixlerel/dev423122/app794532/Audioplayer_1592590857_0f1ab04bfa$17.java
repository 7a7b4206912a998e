/*
 * Fills the owner's track-info fields for one item and then shows the info dialog. The title and
 * url come from the item; artist, album and year come from the callback, or are empty strings when
 * it returns null.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_0f1ab04bfa$17
        implements TrackInfoCallback
{
    final Audioplayer_1592590857_0f1ab04bfa owner;
    final AudioItem item;

    Audioplayer_1592590857_0f1ab04bfa$17(Audioplayer_1592590857_0f1ab04bfa owner,
            AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo)
    {
        // Dialog 3 is removed before the fields are cleared and refilled, and dialog 2 is shown
        // only once refreshTrackView and updateDisplay have run with the new values.
        owner.removeDialog(3);
        owner.clearTrackFields();
        owner.infoTitle = item.title;
        if(trackinfo != null)
        {
            owner.infoArtist = trackinfo.artist;
            owner.infoAlbum = trackinfo.album;
            owner.infoYear = trackinfo.year;
        } else
        {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoYear = "";
        }
        // The comment field is always empty, even when track info is present.
        owner.infoComment = "";
        owner.infoUrl = item.url;
        owner.refreshTrackView();
        owner.trackInfoShown = true;
        owner.updateDisplay();
        owner.showDialog(2);
    }
}
