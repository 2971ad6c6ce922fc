/*
 * Drives the receive side from Wi-Fi P2P broadcasts. A state change updates the status text and,
 * when P2P is enabled and fine location is granted, restarts discovery. A connection change either
 * requests connection info, which ConnectionInfoHandler handles, or deals with a dropped link.
 * Peer and this-device broadcasts pass through unhandled.
 */
package com.bramelia.android.booklist.Activties;

import static android.net.wifi.p2p.WifiP2pManager.EXTRA_NETWORK_INFO;
import static android.net.wifi.p2p.WifiP2pManager.EXTRA_WIFI_STATE;
import static android.net.wifi.p2p.WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION;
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

import app.util.DialogHelper;

import model.Book;

import session.UserSession;

import app.resources.Strings;

class WifiStateReceiver extends BroadcastReceiver {

    final P2PShareReceiveActivity activity;
    final TextView statusView;
    final UserSession user;
    final Book book;

    WifiStateReceiver (P2PShareReceiveActivity activity, TextView statusView, UserSession user, Book book) {
        this.activity = activity;
        this.statusView = statusView;
        this.user = user;
        this.book = book;
    }

    @Override
    public void onReceive (Context context, Intent intent) {
        String action = intent.getAction();
        if (WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
            // A missing extra reads as -1, so the status shows disabled.
            if (intent.getIntExtra(EXTRA_WIFI_STATE, -1) == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                this.statusView.setText(Strings.receiveReady);
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    this.activity.getManager().discoverPeers(this.activity.getChannel(), null);
            } else this.statusView.setText(Strings.p2pDisabled);
        } else if (WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
            if (this.activity.getManager() == null) return;
            // Each connected broadcast requests info again, and each answer builds a new dialog
            // and receive task. A disconnect counts as lost only while the dialog shows and the
            // task exists and hasn't completed, so a drop after a finished transfer is ignored.
            if (((NetworkInfo) intent.getParcelableExtra(EXTRA_NETWORK_INFO)).isConnected())
                this.activity.getManager().requestConnectionInfo(this.activity.getChannel(), new ConnectionInfoHandler(this));
            else if (this.activity.getProgressDialog() != null &&
                    this.activity.getProgressDialog().isShowing() &&
                    this.activity.getTask() != null &&
                    !this.activity.getTask().isCompleted()) {
                // The dialog closes first; then the task is cancelled and P2P reset before the
                // lost-connection message is shown.
                this.activity.getProgressDialog().dismiss();
                this.activity.getTask().cancelTransfer();
                this.activity.tearDown();
                DialogHelper.showMessageAndFinish(this.activity, this.activity.getString(Strings.errorTitle), this.activity.getString(Strings.connectionLost));
            }
        }
    }
}
