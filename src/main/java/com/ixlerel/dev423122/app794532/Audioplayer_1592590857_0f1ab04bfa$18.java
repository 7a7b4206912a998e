/*
 * Runnable that shows the owner's track-info dialog for one item using only its title and url,
 * with every other field set to an empty string, in the same order as the track-info callback.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_0f1ab04bfa$18
        implements Runnable
{
    final Audioplayer_1592590857_0f1ab04bfa owner;
    final AudioItem item;

    Audioplayer_1592590857_0f1ab04bfa$18(Audioplayer_1592590857_0f1ab04bfa owner,
            AudioItem item)
    {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run()
    {
        // Fallback with no track info: the fields are cleared before the title and url are set.
        owner.removeDialog(3);
        owner.clearTrackFields();
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoYear = "";
        owner.infoComment = "";
        owner.infoUrl = item.url;
        owner.refreshTrackView();
        owner.trackInfoShown = true;
        owner.updateDisplay();
        owner.showDialog(2);
    }
}
