package com.torsavia.cast.xcast.player;

/** What the connected device is doing with the current item. */
public enum PlayState {
    /**
     * STOPPED is PlayerManager's starting state and the state it sets when the device reports the
     * item finished.
     */
    PLAYING, PAUSED, STOPPED
}
