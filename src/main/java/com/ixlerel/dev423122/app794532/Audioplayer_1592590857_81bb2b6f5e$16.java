/*
 * Listener for StreamInfoTask2 that passes a loaded result, together with the captured item, to
 * the outer object's onStreamInfoLoaded.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_81bb2b6f5e$16 implements StreamInfoTask2.ResultListener {
    
    final Audioplayer_1592590857_81bb2b6f5e outer;
    
    final AudioItem item;
    
    Audioplayer_1592590857_81bb2b6f5e$16(final Audioplayer_1592590857_81bb2b6f5e outer, final AudioItem item) {
        this.outer = outer;
        this.item = item;
    }

    @Override
    public void onError(final String resolvedPath, final int errorCode) {
        // Only error codes -3 and -1 reach the assignment that records resolvedPath as
        // failedStreamPath; any other code returns without changing outer state.
        switch (errorCode) {
            case -3: {break;}
            case -1: {break;}
            default: {
                return;
            }
        }
        outer.failedStreamPath = resolvedPath;
    }
    
    @Override
    public void onResult(final LoadResult loadResult) {
        outer.onStreamInfoLoaded(item, loadResult);
    }

}
