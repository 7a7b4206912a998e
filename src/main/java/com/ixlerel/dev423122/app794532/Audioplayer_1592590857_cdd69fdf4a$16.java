/*
 * Forwards the result of a track fetch for the captured item to the outer player activity, and on
 * some error codes records the error message on that activity.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_cdd69fdf4a$16
    implements
      TrackFetcher.ResultListener
{

  final Audioplayer_1592590857_cdd69fdf4a outer;

  Audioplayer_1592590857_cdd69fdf4a$16(
      Audioplayer_1592590857_cdd69fdf4a playerActivity,
      final AudioItem audioItem)
  {
    outer = playerActivity;
    item = audioItem;
  }

  /** The item to fetch the track from.*/
  final AudioItem item;

  @Override
  public final void onResult(TrackResult r)
  {
    Audioplayer_1592590857_cdd69fdf4a.access$2900(outer, item, r);
  }

  @Override
  public final void onError(String message, int statusCode)
  {
    // Only status codes -3 and -1 store the message; any other code is ignored and leaves
    // trackErrorMessage as it was.
    if (statusCode == -3
        || statusCode == -1)
    {
      outer.trackErrorMessage = message;
    }
  }

}
