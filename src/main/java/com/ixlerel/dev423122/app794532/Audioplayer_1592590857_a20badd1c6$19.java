/*
 * Removes dialog 3 on the activity and shows a long toast saying the track info could not be
 * obtained.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_a20badd1c6$19 implements Runnable {
   final Audioplayer_1592590857_a20badd1c6 activity;

   Audioplayer_1592590857_a20badd1c6$19(Audioplayer_1592590857_a20badd1c6 activity) {
      super();
      this.activity = activity;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
