/*
 * Runnable for the case with no track info: it closes dialog 3, keeps only the item's name and
 * uri, blanks artist, album, genre and lyrics, marks the info as loaded and shows dialog 2.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_d87c84497c$18 implements Runnable
{
	final Audioplayer_1592590857_d87c84497c owner;
	final AudioItem item;
	
	Audioplayer_1592590857_d87c84497c$18(Audioplayer_1592590857_d87c84497c owner, AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}
	
	@Override
	public final void run()
	{
		owner.removeDialog(3);
		Audioplayer_1592590857_d87c84497c.access$4500(owner);
		// Here access$4700 runs before the fields are set, whereas the result callback calls it
		// after setting them.
		Audioplayer_1592590857_d87c84497c.access$4700(owner);
		owner.itemName = item.name;
		owner.artist = "";
		owner.album = "";
		owner.genre = "";
		owner.lyrics = "";
		owner.itemUri = item.uri;
		Audioplayer_1592590857_d87c84497c.access$4300(owner);
		owner.infoLoaded = true;
		owner.showDialog(2);
	}
}
