/*
 * Holds static audio state shared by everything that uses this class. Its receiver waits for a
 * matching broadcast that reports the Paused state. Only while audioItemPending is set, it stores
 * the broadcast's item extra in pendingAudioItem and then clears the flag, so just one item is
 * captured per pending request.
 */
package com.renreria.tattoo.fonts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {

	/**
	 * These fields are static, so one receiver and one pending item are shared across all
	 * instances and subclasses.
	 */
	static AudioServiceReceiver audioServiceReceiver = null;
	static boolean audioItemPending = false;
	static AudioItem pendingAudioItem = null;

	// Audio Service Broadcast Receiver
	public static class AudioServiceReceiver extends BroadcastReceiver {

		public AudioServiceReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				final String action = intent.getAction();
				if ("".equals(action)) {
					String state = intent.getStringExtra("");
					// valueOf needs the state extra to be the exact name of an AudioPlayer.State
					// constant. Any other string throws IllegalArgumentException, and a missing
					// extra throws NullPointerException.
					switch (AudioPlayer.State.valueOf(state)) {
						case Paused:
							if (audioItemPending) {
								pendingAudioItem = intent.getParcelableExtra("");
								audioItemPending = false;
							}
							break;
						default:
							break;
					}
				}
			}
		}
	}
}
