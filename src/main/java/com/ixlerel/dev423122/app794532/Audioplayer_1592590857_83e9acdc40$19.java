/*
 * Runnable that closes dialog 3 and shows a toast on the activity with the
 * unable_to_get_track_info string, passing duration 1 to Toast.makeText.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_83e9acdc40$19 implements Runnable {
   final Audioplayer_1592590857_83e9acdc40 this$0;

   Audioplayer_1592590857_83e9acdc40$19(Audioplayer_1592590857_83e9acdc40 activity) {
      this.this$0 = activity;
   }

   @Override
   public void run() {
      this.this$0.removeDialog(3);
      Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
   }
}
