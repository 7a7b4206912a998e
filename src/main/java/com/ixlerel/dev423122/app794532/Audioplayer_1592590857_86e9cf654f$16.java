/*
 * Listener tied to one player activity and one AudioItem. Load results are passed with that item
 * to the activity's access$2900. String results are kept in the activity's lastHtml only when id
 * is -3 or -1, and any other id is ignored.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_86e9cf654f$16
	implements ResultLoader.ResultListener
{
	@Override
	public final void onLoadResult(LoadResult result) {
		Audioplayer_1592590857_86e9cf654f.access$2900(this$0, item, result);
	}
	
	@Override
	public final void onResult(String result, int id) {
		if(id == -3 || id == -1) {
			this$0.lastHtml = result;
		}
	}
	
	final Audioplayer_1592590857_86e9cf654f this$0;
	final AudioItem item;
	
	 Audioplayer_1592590857_86e9cf654f$16(Audioplayer_1592590857_86e9cf654f playerActivity, AudioItem audioitem) {
		this$0 = playerActivity;
		item = audioitem;
	}
}
