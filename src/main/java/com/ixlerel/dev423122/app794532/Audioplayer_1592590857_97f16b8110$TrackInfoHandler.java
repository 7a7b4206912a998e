/*
 * Fills the activity's track fields for one AudioItem when track info arrives. It removes dialog
 * 3, clears the old info, takes title and path from the item and artist, album and year from the
 * info, then refreshes the display. Finally it marks the info ready, clears the display state and
 * shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_97f16b8110$TrackInfoHandler implements TrackInfoCallback
{
    final Audioplayer_1592590857_97f16b8110 self;
    final AudioItem val$item;

    Audioplayer_1592590857_97f16b8110$TrackInfoHandler(Audioplayer_1592590857_97f16b8110 self, AudioItem item)
    {
        this.self = self;
        val$item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        self.removeDialog(3);
        Audioplayer_1592590857_97f16b8110.clearTrackInfo(self);
        self.title = val$item.title;
        // A null info gives empty strings rather than nulls, so the dialog shown afterwards has no
        // null fields.
        if (info != null)
        {
            self.artist = info.artist;
            self.album = info.album;
            self.year = info.year;
        } else
        {
            self.artist = "";
            self.album = "";
            self.year = "";
        }
        self.comment = "";
        self.path = val$item.path;
        Audioplayer_1592590857_97f16b8110.updateDisplay(self);
        self.trackInfoReady = true;
        Audioplayer_1592590857_97f16b8110.clearDisplayState(self);
        self.showDialog(2);
    }
}
