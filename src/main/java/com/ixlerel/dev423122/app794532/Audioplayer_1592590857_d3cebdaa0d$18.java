/*
 * Fills the activity's info fields for one audio item with only its title and source, leaving
 * artist, album, genre and comment blank, then sets infoReady and shows dialog 2 after removing
 * dialog 3.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_d3cebdaa0d$18 implements Runnable
{
	final Audioplayer_1592590857_d3cebdaa0d outer;
	final AudioItem item;

	Audioplayer_1592590857_d3cebdaa0d$18(Audioplayer_1592590857_d3cebdaa0d activity, AudioItem audioItem) {
		this.outer = activity;
		this.item = audioItem;
	}
	
	@Override
	public final void run() {
		outer.removeDialog(3);
		Audioplayer_1592590857_d3cebdaa0d.access$4500(outer);
		Audioplayer_1592590857_d3cebdaa0d.access$4700(outer);
		outer.infoTitle = item.title;
		outer.infoArtist = "";
		outer.infoAlbum = "";
		outer.infoGenre = "";
		outer.infoComment = "";
		outer.infoSource = item.source;
		Audioplayer_1592590857_d3cebdaa0d.access$4300(outer);
		outer.infoReady = true;
		outer.showDialog(2);
	}
}
