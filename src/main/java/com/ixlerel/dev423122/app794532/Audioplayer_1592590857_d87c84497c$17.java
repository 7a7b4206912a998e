/*
 * Callback for track info: it closes dialog 3, fills the owner's item name, uri, artist, album and
 * genre from the item and the result, marks the info as loaded and shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_d87c84497c$17 implements TrackInfoCallback
{
	final Audioplayer_1592590857_d87c84497c owner;
	final AudioItem item;
	
	Audioplayer_1592590857_d87c84497c$17(Audioplayer_1592590857_d87c84497c owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void onTrackInfo(TrackInfo result)
	{
		owner.removeDialog(3);
		Audioplayer_1592590857_d87c84497c.access$4500(owner);
		owner.itemName = item.name;
		// A null result blanks artist, album and genre instead of keeping values from a previously
		// shown item; lyrics are cleared in both cases.
		if ( result != null )
		{
			owner.artist = result.artist;
			owner.album = result.album;
			owner.genre = result.genre;
		}
		else
		{
			owner.artist = "";
			owner.album = "";
			owner.genre = "";
		}
		owner.lyrics = "";
		owner.itemUri = item.uri;
		Audioplayer_1592590857_d87c84497c.access$4300(owner);
		// infoLoaded is set only after every field has been filled, just before dialog 2 is shown.
		owner.infoLoaded = true;
		Audioplayer_1592590857_d87c84497c.access$4700(owner);
		owner.showDialog(2);
	}
}
