/*
 * Passes each stream info result for its AudioItem to outer through access$2900. Only errors with
 * code -3 or -1 store their message in outer.streamErrorMessage; all other codes are ignored.
 */
package com.ixlerel.dev423122.app794532;

/**
 * Receives the stream info result for an {@link AudioItem}.
 */
final class Audioplayer_1592590857_59afc4def0_StreamResultListener implements StreamInfoTask2.ResultListener {
  final Audioplayer_1592590857_59afc4def0 outer;
  final AudioItem item;

  Audioplayer_1592590857_59afc4def0_StreamResultListener(Audioplayer_1592590857_59afc4def0 audioplayer, AudioItem item) {
  this.outer= audioplayer;
  this.item=item;
}

  @Override
  public void onResult(LoadResult loadResult) {
    Audioplayer_1592590857_59afc4def0.access$2900(outer, item, loadResult);
  }

  @Override
  public void onError(String message, int code) {
    if (code == -3
        || code == -1) {
      outer.streamErrorMessage = message;
    }
  }
}
