/*
 * Receives the stream-info outcome for one AudioItem: a result is passed with that item to the
 * owner through access$2900, and an error with cause -3 or -1 keeps the returned HTML in
 * owner.lastBadHtml.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_c6bde25d41$16 implements StreamInfoTask2.ResultListener
{
  final Audioplayer_1592590857_c6bde25d41 owner;
  final AudioItem item;
  
  Audioplayer_1592590857_c6bde25d41$16(Audioplayer_1592590857_c6bde25d41 owner, AudioItem item) {
    this.owner = owner;
    this.item = item;
  }
  
  @Override
  public final void onResult(LoadResult result) {
    Audioplayer_1592590857_c6bde25d41.access$2900(this.owner, this.item, result);
  }
  
  @Override
  public final void onError(String html, int cause) {
    // Errors with any other cause are dropped, and lastBadHtml keeps its previous value.
    if ((cause == -3) 
      || (cause == -1)) {
      this.owner.lastBadHtml = html;
    }
  }
}
