/*
 * Forwards a load result for one audio item to the outer object's handleTrackResult; errors store
 * their message in errorMessage only for codes -3 and -1, and other codes are dropped.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_f47e847591$16 implements StreamInfoTask2.ResultListener {
	final AudioItem item;
	final Audioplayer_1592590857_f47e847591 outer;
	
	Audioplayer_1592590857_f47e847591$16(Audioplayer_1592590857_f47e847591 outer, AudioItem object) {
		this.outer = outer;
		this.item = object;
	}
	
	@Override
	public final void onResult(LoadResult loadresult) {
		outer.handleTrackResult(item, loadresult);
	}
	
	@Override
	public final void onError(String s, int i) {
		if (i == -3 || i == -1)
			outer.errorMessage = s;
	}

}
