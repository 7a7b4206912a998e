/*
 * Listener tied to one activity and one audio item: a result is passed, with both of them, to the
 * activity's access$2900, and an error message is stored in errorMessage only for codes -3 and -1,
 * while other codes are ignored.
 */
package com.ixlerel.dev423122.app794532;

// synthetic class
final class Audioplayer_1592590857_6a815c7565$16 implements ResultLoader.ResultListener
{
	final AudioItem val$item;
	final Audioplayer_1592590857_6a815c7565 this$0;

	Audioplayer_1592590857_6a815c7565$16(Audioplayer_1592590857_6a815c7565 activity, AudioItem item)
	{
		this.this$0 = activity;
		this.val$item = item;
	}

	@Override
	public final void onResult(LoadResult loadResult)
	{
		Audioplayer_1592590857_6a815c7565.access$2900(this.this$0, this.val$item, loadResult);
	}

	@Override
	public final void onError(String pErrorMessage, int pError) {
		if ((pError == -3) || (pError == -1)) {
			this.this$0.errorMessage = pErrorMessage;
		}
	}
}
