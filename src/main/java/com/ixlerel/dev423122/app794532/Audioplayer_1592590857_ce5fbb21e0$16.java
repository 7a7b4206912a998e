/*
 * Forwards a playlist switch result and its audio item to a static helper of the outer object.
 * Only for status ids -3 and -1 does it store the filename in failedPlaylistFilename.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_ce5fbb21e0$16 implements PlaylistSwitchTask.PlaylistSwitchTaskResultListener { 
	final Audioplayer_1592590857_ce5fbb21e0 outer;
	final AudioItem item;
	Audioplayer_1592590857_ce5fbb21e0$16(Audioplayer_1592590857_ce5fbb21e0 outer, AudioItem item) {
		this.outer = outer;
		this.item = item;
	}
	@Override
	public final void onResult(LoadResult l) {
		Audioplayer_1592590857_ce5fbb21e0.access$2900(outer, item, l);
	}
	@Override
	public final void onStatus(String filename, int id) {
		switch (id) {
			case - 3: 
			case - 1: 
							outer.failedPlaylistFilename = filename;
		}
	}
}
