/*
 * Forwards a stream-info result for one AudioItem to the owning activity's loadTrackInfo and, on
 * error, can store the received HTML in the activity's lastBadHtml.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_79fee49e2f$16 implements StreamInfoTask2.ResultListener {
  Audioplayer_1592590857_79fee49e2f$16(
      final Audioplayer_1592590857_79fee49e2f activity,
      final AudioItem item
      ) {
    this.owner = activity;
    this.audioItem = item;
  }
  
  @Override
  public final void onResult(final LoadResult result) {
    // The item given at construction is passed along, so the activity knows which entry the result
    // belongs to.
    this.owner.loadTrackInfo(audioItem, result);
  }

  @Override
  public final void onError(String html, int error) {
    // Only the error codes -3 and -1 keep the received HTML
    if (error == -3 || error == -1) {
      this.owner.lastBadHtml = html;
    }
  }

  final Audioplayer_1592590857_79fee49e2f owner;
  final AudioItem audioItem;
  
  
}
