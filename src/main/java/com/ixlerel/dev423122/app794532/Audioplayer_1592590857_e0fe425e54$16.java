/*
 * Result listener that holds the outer instance and the AudioItem it was created for, and passes
 * each result, together with that item, to access$2900 on the outer class.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_e0fe425e54$16 implements StreamInfoTask2.ResultListener {
	Audioplayer_1592590857_e0fe425e54$16(Audioplayer_1592590857_e0fe425e54 outer, AudioItem val$item) {
		this.outer = outer;
		this.val$item = val$item;
	}

	@Override
	public final void onResult(final LoadResult result) {
		Audioplayer_1592590857_e0fe425e54.access$2900(outer, this.val$item, result);
	}

	@Override
	public final void onError(String info, int errorId) {
		// Only error ids -3 and -1 store info in outer.streamErrorInfo. Any other id is ignored,
		// and no other action is taken.
		switch (errorId) {
			case -3:
			case -1:
				outer.streamErrorInfo = info;
		}
	}

	final Audioplayer_1592590857_e0fe425e54 outer;
	final AudioItem val$item;
}
