/*
 * Receives the outcome of a StreamInfoTask2 for one AudioItem: a result is passed with that item
 * to the activity's access$2900, and an error may record its url.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_c05b15d675$16 implements StreamInfoTask2.ResultListener {
  final Audioplayer_1592590857_c05b15d675 this$0;
  final AudioItem val$item;

  Audioplayer_1592590857_c05b15d675$16(Audioplayer_1592590857_c05b15d675 activity, AudioItem item) {
    this.this$0 = activity;
    this.val$item = item;
  }

  @Override
  public void onResult(LoadResult result) {
    Audioplayer_1592590857_c05b15d675.access$2900(this.this$0, this.val$item, result);
  }

  @Override
  public void onError(String url, int errorCode) {
    // Only error codes -3 and -1 store the url in lastBadHtml; any other code is ignored.
    if ((errorCode == -3) || (errorCode == -1)) {
      this.this$0.lastBadHtml = url;
    }
  }
}
