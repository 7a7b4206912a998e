/*
 * Runnable that shows dialog 2 for an item with no track info: it removes dialog 3, clears state,
 * sets name and path from the item, blanks the other fields and refreshes the display.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_06d2e0236d$18 implements Runnable
{
	final Audioplayer_1592590857_06d2e0236d owner;
	final AudioItem item;

	Audioplayer_1592590857_06d2e0236d$18(Audioplayer_1592590857_06d2e0236d owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run()
	{
		owner.removeDialog(3);
		Audioplayer_1592590857_06d2e0236d.clearTrackState(owner);
		// Unlike the track-info callback, the player view is reset before the fields are set.
		Audioplayer_1592590857_06d2e0236d.resetPlayerView(owner);
		owner.itemName = item.name;
		owner.artist = "";
		owner.album = "";
		owner.genre = "";
		owner.comment = "";
		owner.itemPath = item.path;
		Audioplayer_1592590857_06d2e0236d.updateTrackDisplay(owner);
		owner.trackInfoShown = true;
		owner.showDialog(2);
	}
}
