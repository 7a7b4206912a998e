package com.ixlerel.dev423122.app794532;

/**
 * Passes download results to the player and keeps the message for some errors.
 */
final class AudioplayerDownloadCallback implements StreamInfoTask2.ResultListener {

	final Audioplayer_1592590857_1256ca64f9 player;
	final AudioItem item;

	AudioplayerDownloadCallback(Audioplayer_1592590857_1256ca64f9 player,
			AudioItem item) {
		super();
		this.player = player;
		this.item = item;
	}

	@Override
	public final void onResult(LoadResult result) {
		Audioplayer_1592590857_1256ca64f9.handleLoadResult(player, item, result);
	}

	/**
	 * Keeps the error message on the player for error codes -3 and -1.
	 * @param errorMessage the details of the error
	 * @param error the reason for the error
	 */
	@Override
	public final void onError(String errorMessage, int error) {
		// Other error codes are dropped, and any message already on the player stays as it is.
		if (error == -3 
				|| error == -1)
			player.errorMessage = errorMessage;
	}
}
