package com.garrevik.app.forest.wallpapers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds static state used for restoring audio playback.
 */
public abstract class InterstitialHelperBase {

	/**
	 * The audio item saved when playback was paused
	 */
	static AudioItem currentAudioItem = null;

	/**
	 * True while an audio restore is pending.  When a paused state is received, the item is saved
	 * and this is set to false.
	 */
	static boolean pendingAudioRestore;

	/**
	 * Accepts broadcast events from the audio service
	 */
	static AudioServiceReceiver audioServiceReceiver = null;

	static android.support.v4.content.LocalBroadcastManager localBroadcastManager;

	/**
	 * Saves the current audio item when playback becomes paused
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {

		/**
		 * Handles intent dispatched from audio service
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only broadcasts with this exact action are handled; all others are ignored.
			if (intent != null && "".equals(intent.getAction())) {

				// Get the playback state
				String playbackString = intent.getStringExtra("");
				// valueOf throws when the extra is missing or is not the exact name of a
				// PlaybackState constant.
				AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(playbackString);
				switch (playbackState) {
					case Paused:

						// If a restore is pending, save the item so that it may be resumed
						if (pendingAudioRestore) {
							// Only the first pause after a restore is requested saves the item.
							// Clearing the flag keeps later pauses from overwriting it.
							currentAudioItem = intent.getParcelableExtra("");
							pendingAudioRestore = false;
						}
						break;
					default:
						break;
				}
			}
		}
	}
}
