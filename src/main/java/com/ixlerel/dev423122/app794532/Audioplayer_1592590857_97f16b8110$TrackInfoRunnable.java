/*
 * Shows an item without track info: artist, album, year and comment are set to empty strings,
 * while title and path come from the bound item. Unlike TrackInfoHandler, this clears the display
 * state before updateDisplay rather than after, then marks the info ready and shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_97f16b8110$TrackInfoRunnable implements Runnable
{
    final Audioplayer_1592590857_97f16b8110 self;
    final AudioItem val$item;

    Audioplayer_1592590857_97f16b8110$TrackInfoRunnable(Audioplayer_1592590857_97f16b8110 self, AudioItem item)
    {
        this.self = self;
        val$item = item;
    }

    @Override
    public final void run()
    {
        self.removeDialog(3);
        Audioplayer_1592590857_97f16b8110.clearTrackInfo(self);
        Audioplayer_1592590857_97f16b8110.clearDisplayState(self);
        self.title = val$item.title;
        self.artist = "";
        self.album = "";
        self.year = "";
        self.comment = "";
        self.path = val$item.path;
        Audioplayer_1592590857_97f16b8110.updateDisplay(self);
        self.trackInfoReady = true;
        self.showDialog(2);
    }
}
