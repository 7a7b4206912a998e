/*
 * Track-info callback that removes dialog 3, clears the owner's track state, copies the item's
 * name and path and the info's artist, album and genre into the owner, refreshes the display,
 * resets the player view and shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_06d2e0236d$17 implements TrackInfoCallback
{
	final Audioplayer_1592590857_06d2e0236d owner;
	final AudioItem item;

	Audioplayer_1592590857_06d2e0236d$17(Audioplayer_1592590857_06d2e0236d owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onTrackInfo(TrackInfo info)
	{
		owner.removeDialog(3);
		Audioplayer_1592590857_06d2e0236d.clearTrackState(owner);
		owner.itemName = item.name;

		// Null info is not treated as a failure: the fields are blanked and dialog 2 is still
		// shown.
		if (info != null)
		{
			owner.artist = info.artist;
			owner.album = info.album;
			owner.genre = info.genre;
		}
		else
		{
			owner.artist = "";
			owner.album = "";
			owner.genre = "";
		}

		owner.comment = "";
		owner.itemPath = item.path;
		Audioplayer_1592590857_06d2e0236d.updateTrackDisplay(owner);
		owner.trackInfoShown = true;
		Audioplayer_1592590857_06d2e0236d.resetPlayerView(owner);
		owner.showDialog(2);
	}
}
