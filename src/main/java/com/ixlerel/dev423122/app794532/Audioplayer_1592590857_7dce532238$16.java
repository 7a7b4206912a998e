/*
 * Listener bound to one activity and audio item that passes each load result on to handleResult.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_7dce532238$16
        implements Callbacks.ResultListener
{

    @Override
    public final void onResult(LoadResult loadresult)
    {
        Audioplayer_1592590857_7dce532238.handleResult(activity, item, loadresult);
    }

    @Override
    public final void onError(String message, int code)
    {
        // Only codes -3 and -1 keep the message as lastError; any other code is dropped silently.
        if (code == -3 || code == -1)
            activity.lastError = message;
    }

    final Audioplayer_1592590857_7dce532238 activity;
    final AudioItem item;

    Audioplayer_1592590857_7dce532238$16(Audioplayer_1592590857_7dce532238 audioplayer_1592590857_7dce532238, AudioItem audioitem)
    {
        activity = audioplayer_1592590857_7dce532238;
        item = audioitem;
    }
}
