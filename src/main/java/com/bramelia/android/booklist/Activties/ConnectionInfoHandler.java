/*
 * Reacts to connection info on the receiving side. It builds a progress dialog with a Cancel
 * button that back presses and outside touches can't dismiss, then starts a FileReceiveTask on the
 * thread pool. The dialog and the task are stored on the activity through its setters. From there
 * the Cancel listener, the receive listener and the activity's teardown reach them.
 */
package com.bramelia.android.booklist.Activties;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;

import app.booklist.FileReceiveTask;

import app.resources.Strings;

class ConnectionInfoHandler implements WifiP2pManager.ConnectionInfoListener {

    final WifiStateReceiver receiver;

    ConnectionInfoHandler (WifiStateReceiver parent) {
        this.receiver = parent;
    }

    @Override
    public void onConnectionInfoAvailable (WifiP2pInfo wifiP2pInfo) {
        // Each time connection info arrives, a new dialog replaces the stored one. Only the Cancel
        // button or the transfer callbacks close it.
        this.receiver.activity.setProgressDialog(new ProgressDialog(this.receiver.activity));
        this.receiver.activity.getProgressDialog().setCancelable(false);
        this.receiver.activity.getProgressDialog().setCanceledOnTouchOutside(false);
        this.receiver.activity.getProgressDialog().setButton(DialogInterface.BUTTON_NEGATIVE, this.receiver.activity.getString(Strings.cancelButton), new CancelDialogListener(this));
        this.receiver.activity.getProgressDialog().setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The bar stays indeterminate with a max of 0 until the first progress callback sets real
        // sizes.
        this.receiver.activity.getProgressDialog().setIndeterminate(true);
        this.receiver.activity.getProgressDialog().setMax(0);
        this.receiver.activity.getProgressDialog().setProgress(0);
        this.receiver.activity.getProgressDialog().setMessage(this.receiver.activity.getString(Strings.connectedMessage));
        this.receiver.activity.getProgressDialog().show();
        this.receiver.activity.setTask(new FileReceiveTask(this.receiver.activity, wifiP2pInfo, this.receiver.user, this.receiver.book, new ReceiveTransferListener(this)));
        // The task is stored before it runs so that Cancel and onDestroy can cancel it.
        // executeOnExecutor runs it on the thread pool, not on the serial default executor.
        this.receiver.activity.getTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
