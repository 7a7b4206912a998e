/*
 * Does what the $17 callback does when it gets no TrackInfo: it closes dialog 3, sets the title
 * and description from the item, blanks the artist, album, year and Shoutcast fields, sets
 * showingTrackInfo and opens dialog 2. Unlike $17, it calls access$4700 before assigning the
 * fields.
 */
package com.ixlerel.dev423122.app794532;

// Referenced classes of package com.ixlerel.dev423122.app794532:
//            AudioItem, Audioplayer_1592590857_7f16d76565

final class Audioplayer_1592590857_7f16d76565$18
    implements Runnable
{

    final Audioplayer_1592590857_7f16d76565 this$0;
    final AudioItem val$item;

    @Override
    public final void run()
    {
        this$0.removeDialog(3);
        Audioplayer_1592590857_7f16d76565.access$4500(this$0);
        Audioplayer_1592590857_7f16d76565.access$4700(this$0);
        this$0.trackInfoTitle = val$item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        Audioplayer_1592590857_7f16d76565.access$4300(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }

    Audioplayer_1592590857_7f16d76565$18(Audioplayer_1592590857_7f16d76565 activity, AudioItem item)
    {
        this$0 = activity;
        val$item = item;
    }
}
