/*
 * Callback tied to one activity instance and one AudioItem. A result is passed, together with
 * both, to the activity's static applyLoadResult. An error message is kept in lastError only for
 * status -3 or -1.
 */
package com.ixlerel.dev423122.app794532;

final class Audioplayer_1592590857_97f16b8110$ResultHandler implements ItemLoader.Callback
{
    final Audioplayer_1592590857_97f16b8110 self;
    final AudioItem val$item;

    Audioplayer_1592590857_97f16b8110$ResultHandler(Audioplayer_1592590857_97f16b8110 self, AudioItem item)
    {
        this.self = self;
        val$item = item;
    }

    @Override
    public final void onResult(LoadResult result)
    {
        Audioplayer_1592590857_97f16b8110.applyLoadResult(self, val$item, result);
    }

    @Override
    public final void onError(String message, int status)
    {
        if (status == -3 || status == -1)
        {
            self.lastError = message;
        }
    }
}
