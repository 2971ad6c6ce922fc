/*
 * Runnable posted to the UI thread that hands the send activity's current peer array to the list's
 * adapter. The cast requires that adapter to be a DeviceListAdapter.
 */
package com.bramelia.android.booklist.Activties;

import booklist.DeviceListAdapter;

class PeerUpdateTask implements Runnable {

    final PeerListHandler handler;

    PeerUpdateTask (PeerListHandler peerListHandler) {
        this.handler = peerListHandler;
    }

    public void run() {
        ((DeviceListAdapter) this.handler.receiver.deviceList.getAdapter()).setDevices(this.handler.receiver.activity.getDevices());
    }
}
