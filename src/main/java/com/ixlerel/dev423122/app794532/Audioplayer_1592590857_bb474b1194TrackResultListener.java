/*
 * Listener that hands load results to the activity's static handleTrackResult. On error, it keeps
 * the message only for codes -3 and -1.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_bb474b1194TrackResultListener implements StreamInfoTask2.ResultListener {
    final Audioplayer_1592590857_bb474b1194 outer;
    final AudioItem item;

    Audioplayer_1592590857_bb474b1194TrackResultListener(Audioplayer_1592590857_bb474b1194 activity, AudioItem audioItem)
    {
      this.outer = activity;
      this.item = audioItem;
    }

    @Override
    public final void onResult(LoadResult loadResult)
    {
            Audioplayer_1592590857_bb474b1194.handleTrackResult(outer, this.item, loadResult);
        }

    @Override
    public final void onError(String text, int code)
    {
      // Any other error code is dropped, leaving the activity's errorMessage unchanged.
      if (code != -3 && code != -1) {
          return;
        }
      outer.errorMessage = text;
    }
}
