/*
 * Starts the send side once connection info arrives. It builds a FileSendTask for the book with a
 * SendTransferListener, stores it on the activity so Cancel and onDestroy can reach it, and runs
 * it on the thread pool executor.
 */
package com.bramelia.android.booklist.Activties;

import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;

import app.booklist.FileSendTask;

class SendConnectionInfoHandler implements WifiP2pManager.ConnectionInfoListener {

    final PeerStateReceiver receiver;

    SendConnectionInfoHandler (PeerStateReceiver peerStateReceiver) {
        this.receiver = peerStateReceiver;
    }

    @Override
    public void onConnectionInfoAvailable (WifiP2pInfo wifiP2pInfo) {
        this.receiver.activity.setTask(new FileSendTask(this.receiver.activity, wifiP2pInfo, this.receiver.book, new SendTransferListener(this)));
        this.receiver.activity.getTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
