/*
 * Runnable that closes dialog 3 and shows a long toast saying track info could not be obtained.
 */
package com.ixlerel.dev423122.app794532;

import android.widget.Toast;

final class Audioplayer_1592590857_cdd69fdf4a$19
    implements
      Runnable
{

  final Audioplayer_1592590857_cdd69fdf4a outer;

  Audioplayer_1592590857_cdd69fdf4a$19(Audioplayer_1592590857_cdd69fdf4a playerActivity)
  {
    outer = playerActivity;

  }

  @Override
  public final void run()
  {
    outer.removeDialog(3);
    Toast.makeText(outer, R.string.unable_to_get_track_info,
        Toast.LENGTH_LONG).show();
  }

}
