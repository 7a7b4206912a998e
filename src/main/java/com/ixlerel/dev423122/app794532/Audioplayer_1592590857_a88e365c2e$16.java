/*
 * Callback tied to one activity and audio item: a stream lookup's result goes back to the activity
 * with that item, and some errors record their message on the activity.
 */
package com.ixlerel.dev423122.app794532;

    final class Audioplayer_1592590857_a88e365c2e$16
      implements StreamInfoTask2.ResultListener
  {
    final Audioplayer_1592590857_a88e365c2e activity;
    final AudioItem item;

    Audioplayer_1592590857_a88e365c2e$16(Audioplayer_1592590857_a88e365c2e activity, AudioItem item)
    {
      this.activity = activity;
      this.item = item;
    }
    
    @Override
    public final void onError(String message, int code)
    {
      // only these error codes keep their message
      if ((code == -3) || (code == -1)) {
        // Other codes leave any earlier message in place.
        activity.lastStreamError = message;
      }
    }
    
    @Override
    public final void onResult(LoadResult result)
    {
      // The stored item goes with the result.
      Audioplayer_1592590857_a88e365c2e.access$2900(activity, item, result);
    }
  }
