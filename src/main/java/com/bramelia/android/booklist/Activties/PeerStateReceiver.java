/*
 * Drives the send side from Wi-Fi P2P broadcasts. A state change updates the status text and
 * restarts discovery when P2P is enabled. A peers change requests the peer list, which
 * PeerListHandler handles. A connection change either requests connection info, which starts the
 * send task, or handles a dropped link while the dialog shows by cancelling the transfer,
 * resetting P2P and showing an error. The this-device action is registered but falls through with
 * no effect.
 */
package com.bramelia.android.booklist.Activties;

import static android.net.wifi.p2p.WifiP2pManager.EXTRA_NETWORK_INFO;
import static android.net.wifi.p2p.WifiP2pManager.EXTRA_WIFI_STATE;
import static android.net.wifi.p2p.WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION;
import static android.net.wifi.p2p.WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION;
import static android.net.wifi.p2p.WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DialogHelper;

import model.Book;

import app.resources.Strings;

class PeerStateReceiver extends BroadcastReceiver {

    final P2PShareSendActivity activity;
    final TextView statusView;
    final RecyclerView deviceList;
    final Book book;

    PeerStateReceiver (P2PShareSendActivity activity, TextView statusView, RecyclerView deviceList, Book book) {
        this.activity = activity;
        this.statusView = statusView;
        this.deviceList = deviceList;
        this.book = book;
    }

    @Override
    public void onReceive (Context context, Intent intent) {
        String action = intent.getAction();
        if (WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
            // A missing extra reads as -1, which isn't the enabled value, so the status shows
            // disabled.
            if (intent.getIntExtra(EXTRA_WIFI_STATE, -1) == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                this.statusView.setText(Strings.sendReady);
                this.activity.getManager().discoverPeers(this.activity.getChannel(), null);
            } else this.statusView.setText(Strings.p2pDisabled);
        } else if (WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
            if (this.activity.getManager() != null) {
                // Peers are requested only when fine location permission is granted; without it
                // the list stays as it was.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    this.activity.getManager().requestPeers(this.activity.getChannel(), new PeerListHandler(this));
            }
        } else if (WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
            if (this.activity.getManager() == null) return;
            // Reads the network info extra without a null check. isConnected decides between
            // starting a transfer and handling a drop.
            if (((NetworkInfo) intent.getParcelableExtra(EXTRA_NETWORK_INFO)).isConnected()) {
                if (this.activity.getProgressDialog() != null)
                    this.activity.getProgressDialog().setMessage(this.activity.getString(Strings.connectedMessage));
                // Each connected broadcast requests info again, and each answer creates a new send
                // task in SendConnectionInfoHandler.
                this.activity.getManager().requestConnectionInfo(this.activity.getChannel(), new SendConnectionInfoHandler(this));
            } else if (this.activity.getProgressDialog() != null && this.activity.getProgressDialog().isShowing()) {
                this.activity.getProgressDialog().dismiss();
                // The link can drop before the transfer task has been created
                if (this.activity.getTask() != null) {
                    this.activity.getTask().cancelTransfer();
                }
                this.activity.tearDown();
                // Any exception from showing the message is swallowed.
                try {
                    DialogHelper.showMessageAndFinish(this.activity, this.activity.getString(Strings.errorTitle), this.activity.getString(Strings.connectionLost));
                } catch (Exception ignored) {

                }
            }
        }
    }
}
