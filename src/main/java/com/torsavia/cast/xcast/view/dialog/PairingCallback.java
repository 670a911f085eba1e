package com.torsavia.cast.xcast.view.dialog;

/** The user's answer to the pin dialog. */
public interface PairingCallback {
    /**
     * The user accepted the pin.
     */
    void onConfirmed();

    /**
     * The user declined the pin dialog.
     */
    void onCancelled();
}
