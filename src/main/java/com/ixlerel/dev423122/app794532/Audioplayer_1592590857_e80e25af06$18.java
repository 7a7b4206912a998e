/*
 * Runnable for one item that follows the same steps as the metadata listener given null metadata:
 * reset, fill from the item, apply, mark infoReady and refresh, so dialog 2 shows the same fields
 * on either path.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_e80e25af06$18
	implements Runnable
{
	final Audioplayer_1592590857_e80e25af06 outer;
	final AudioItem item;

	Audioplayer_1592590857_e80e25af06$18(Audioplayer_1592590857_e80e25af06 audioPlayer, AudioItem audioItem)
	{
		outer = audioPlayer;
		item = audioItem;
	}

	@Override
	public final void run()
	{
		// Shows dialog 2 with only the item's title and path.
		outer.removeDialog(3);
		Audioplayer_1592590857_e80e25af06.resetTrackFields(outer);
		outer.trackTitle = item.title;
		outer.artistName = "";
		outer.albumName = "";
		outer.extraInfo = "";
		outer.subtitle = "";
		outer.trackPath = item.path;
		Audioplayer_1592590857_e80e25af06.applyTrackFields(outer);
		outer.infoReady = true;
		Audioplayer_1592590857_e80e25af06.refreshTrackView(outer);
		outer.showDialog(2);
	}
}
