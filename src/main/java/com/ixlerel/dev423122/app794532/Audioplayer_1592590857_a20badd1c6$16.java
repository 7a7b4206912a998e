/*
 * Listener for one audio item's stream info request: a result is shown as that item's track info
 * on the activity, and the HTML returned with error code -3 or -1 is stored in the activity's
 * lastBadHtml.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_a20badd1c6$16 implements StreamInfoTask2.ResultListener {
   final Audioplayer_1592590857_a20badd1c6 activity;
   final AudioItem item;

   Audioplayer_1592590857_a20badd1c6$16(Audioplayer_1592590857_a20badd1c6 activity, AudioItem item) {
      super();
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onResult(LoadResult result) {
      this.activity.showTrackInfo(this.item, result);
   }

   @Override
   public final void onError(String html, int code) {
      // Any other error code is ignored and leaves lastBadHtml as it was.
      if(code == -3 || code == -1) {
         this.activity.lastBadHtml = html;
      }

   }
}
