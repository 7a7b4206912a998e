/*
 * Callback that fills the owner's info fields from the item's title and description, plus artist,
 * album and genre from the TrackInfo, then sets trackInfoAvailable and shows dialog 2. Unlike
 * AudioItemRefreshTask, it runs access$4700 after trackInfoAvailable is set rather than right
 * after access$4500.
 */
package com.ixlerel.dev423122.app794532;

final class AudioItemTrackInfoCallback implements TrackInfoCallback
{
    final Audioplayer_1592590857_e35cd7401f owner;
    final AudioItem item;
    AudioItemTrackInfoCallback(
        Audioplayer_1592590857_e35cd7401f owner,
        AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        owner.removeDialog(3);
        Audioplayer_1592590857_e35cd7401f.access$4500(owner);
        owner.infoTitle = item.title;
        // A null info blanks the three fields instead of failing; year is blanked in both cases.
        if(info != null) {
            owner.infoArtist = info.artist;
            owner.infoAlbum = info.album;
            owner.infoGenre = info.genre;
        } else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoGenre = "";
        }
        owner.infoYear = "";
        owner.infoDescription = item.description;
        Audioplayer_1592590857_e35cd7401f.access$4300(owner);
        owner.trackInfoAvailable = true;
        Audioplayer_1592590857_e35cd7401f.access$4700(owner);
        owner.showDialog(2);
    }
}
