/*
 * ResultListener that passes each load result, with its item, to outer.onResultResolverTaskResult.
 * It records the reported mime type on outer only for track values -3 and -1.
 */
package com.ixlerel.dev423122.app794532;

final class TrackResultListener implements Callbacks.ResultListener {
    final Audioplayer_1592590857_27b64f33c5 outer;
    final AudioItem item;
    TrackResultListener(Audioplayer_1592590857_27b64f33c5 outer, AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onResult(LoadResult result) {
        outer.onResultResolverTaskResult(this.item, result);
    }

	@Override
	public final void onTrack(String mime, int track) {
		// Case -3 falls through to -1, so both store the mime type; any other value is ignored.
		switch (track) {
		case -3:
		case -1:
			outer.trackMime = mime;
		}
	}
}
