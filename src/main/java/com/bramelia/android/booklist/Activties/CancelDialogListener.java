/*
 * Handles the Cancel button on the receive-side progress dialog. It stops any running receive
 * task, resets the Wi-Fi P2P state and closes the activity.
 */
package com.bramelia.android.booklist.Activties;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {

    final ConnectionInfoHandler handler;

    CancelDialogListener (ConnectionInfoHandler connectionInfoHandler) {
        this.handler = connectionInfoHandler;
    }

    public void onClick (DialogInterface dialog, int which) {
        // The null check covers a click that comes before a receive task has been set.
        if (this.handler.receiver.activity.getTask() != null) {
            this.handler.receiver.activity.getTask().cancelTransfer();
        }
        this.handler.receiver.activity.tearDown();
        this.handler.receiver.activity.finish();
    }
}
