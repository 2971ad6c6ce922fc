/*
 * Maps receive-task callbacks onto the progress dialog stored on the receive activity. Progress
 * updates the bar in units of 1024. Both error and success reset P2P, dismiss the dialog and end
 * with a message dialog.
 */
package com.bramelia.android.booklist.Activties;

import app.booklist.FileReceiveTask;

import app.util.DialogHelper;

import app.resources.Strings;

class ReceiveTransferListener implements FileReceiveTask.TransferListener {

    final ConnectionInfoHandler handler;

    ReceiveTransferListener (ConnectionInfoHandler connectionInfoHandler) {
        this.handler = connectionInfoHandler;
    }

    @Override
    public void onProgress (int progress, int max) {
        // Equal values mean all data has arrived, so the dialog returns to an indeterminate
        // finishing state. A report of 0 of 0 also lands here.
        if (progress == max) {
            this.handler.receiver.activity.getProgressDialog().setMessage(this.handler.receiver.activity.getString(Strings.receiveFinishing));
            this.handler.receiver.activity.getProgressDialog().setIndeterminate(true);
        } else {
            this.handler.receiver.activity.getProgressDialog().setIndeterminate(false);
            this.handler.receiver.activity.getProgressDialog().setMessage(this.handler.receiver.activity.getString(Strings.receivingMessage));
            // Integer division by 1024: 5000 of 20480 shows as 4 of 20, and values under 1024 show
            // as 0.
            this.handler.receiver.activity.getProgressDialog().setProgress(progress / 1024);
            this.handler.receiver.activity.getProgressDialog().setMax(max / 1024);
        }
    }

    @Override
    public void onError (String message) {
        // The error text passed in isn't shown; the user sees a fixed receive-failed message
        // instead. Any exception from showing that message is swallowed.
        this.handler.receiver.activity.tearDown();
        this.handler.receiver.activity.getProgressDialog().dismiss();
        try {
            DialogHelper.showMessageAndFinish(this.handler.receiver.activity, this.handler.receiver.activity.getString(Strings.errorTitle), this.handler.receiver.activity.getString(Strings.receiveFailed));
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onSuccess () {
        this.handler.receiver.activity.tearDown();
        this.handler.receiver.activity.getProgressDialog().dismiss();
        DialogHelper.showMessageAndFinish(this.handler.receiver.activity, this.handler.receiver.activity.getString(Strings.successTitle), this.handler.receiver.activity.getString(Strings.receiveSuccess));
    }
}
