/*
 * Holds the player's state enum, whose only value is Paused.
 */
package com.renreria.tattoo.fonts;

/**
 * The audio player whose state changes InterstitialHelperBase.AudioServiceReceiver receives.
 */
public class AudioPlayer {

    public enum State {
        Paused
    }
}
