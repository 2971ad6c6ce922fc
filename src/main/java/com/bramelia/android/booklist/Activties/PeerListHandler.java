/*
 * Receives each peer list from requestPeers and copies it into an array stored on the send
 * activity. It then posts a PeerUpdateTask so the adapter is refreshed on the UI thread.
 */
package com.bramelia.android.booklist.Activties;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;

class PeerListHandler implements WifiP2pManager.PeerListListener {

    final PeerStateReceiver receiver;

    PeerListHandler (PeerStateReceiver peerStateReceiver) {
        this.receiver = peerStateReceiver;
    }

    @Override
    public void onPeersAvailable (WifiP2pDeviceList wifiP2pDeviceList) {
        // The target array is sized exactly, so an empty list gives an empty array, never null.
        this.receiver.activity.setDevices(wifiP2pDeviceList.getDeviceList().toArray(new WifiP2pDevice[wifiP2pDeviceList.getDeviceList().size()]));
        this.receiver.activity.runOnUiThread(new PeerUpdateTask(this));
    }
}
