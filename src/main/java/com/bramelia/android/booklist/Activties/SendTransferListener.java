/*
 * Relays send-task callbacks to the send activity's progress dialog. On error or success it
 * dismisses the dialog and shows a message dialog. Unlike the receive side, it doesn't call
 * tearDown here.
 */
package com.bramelia.android.booklist.Activties;

import app.booklist.FileReceiveTask;

import app.util.DialogHelper;

import app.resources.Strings;

class SendTransferListener implements FileReceiveTask.TransferListener {

    final SendConnectionInfoHandler handler;

    SendTransferListener (SendConnectionInfoHandler sendConnectionInfoHandler) {
        this.handler = sendConnectionInfoHandler;
    }

    @Override
    public void onProgress (int progress, int max) {
        // Every progress report sets the sending message and a determinate bar; there is no
        // separate finishing state.
        this.handler.receiver.activity.getProgressDialog().setMessage(this.handler.receiver.activity.getString(Strings.sendingMessage));
        this.handler.receiver.activity.getProgressDialog().setIndeterminate(false);
        // Values are scaled by integer division by 1024, so 10240 of 102400 shows as 10 of 100.
        this.handler.receiver.activity.getProgressDialog().setProgress(progress / 1024);
        this.handler.receiver.activity.getProgressDialog().setMax(max / 1024);
    }

    @Override
    public void onError (String message) {
        if (this.handler.receiver.activity.getProgressDialog() != null) {
            this.handler.receiver.activity.getProgressDialog().dismiss();
        }
        try {
            // The task's own error message is shown, and any exception from showing it is
            // swallowed.
            DialogHelper.showMessageAndFinish(this.handler.receiver.activity, this.handler.receiver.activity.getString(Strings.errorTitle), message);
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onSuccess () {
        if (this.handler.receiver.activity.getProgressDialog() != null) {
            this.handler.receiver.activity.getProgressDialog().dismiss();
        }
        DialogHelper.showMessageAndFinish(this.handler.receiver.activity, this.handler.receiver.activity.getString(Strings.successTitle), this.handler.receiver.activity.getString(Strings.sendSuccess));
    }
}
