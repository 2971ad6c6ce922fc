/*
 * Screen that sends a book to a nearby device over Wi-Fi Direct. onCreate lists discovered peers
 * in a RecyclerView, registers a PeerStateReceiver for four P2P broadcasts and starts discovery.
 * Picking a device opens a progress dialog and asks the manager to connect. The receiver then
 * fetches connection info, and SendConnectionInfoHandler starts the FileSendTask stored here. The
 * peer array, the task and the dialog are shared with these helpers through package-private
 * accessors. onDestroy cancels the task, dismisses the dialog, resets P2P and unregisters the
 * receiver.
 */
package com.bramelia.android.booklist.Activties;

import static android.net.wifi.p2p.WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION;
import static android.net.wifi.p2p.WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION;
import static android.net.wifi.p2p.WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION;
import static android.net.wifi.p2p.WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.booklist.FileSendTask;

import booklist.DeviceListAdapter;

import com.google.gson.Gson;

import model.Book;

import java.lang.reflect.Method;

import app.resources.Colors;
import app.resources.LayoutRes;
import app.resources.Strings;
import app.resources.ViewIds;

public class P2PShareSendActivity extends AppCompatActivity {

    private WifiP2pManager manager;
    private WifiP2pManager.Channel channel;
    private BroadcastReceiver receiver;
    private FileSendTask task;
    /**
     * Starts as an empty array, not null. PeerListHandler replaces it with each new peer list, and
     * PeerUpdateTask pushes it to the adapter.
     */
    private WifiP2pDevice[] devices = new WifiP2pDevice[0];
    /**
     * Created only when a device is picked, and it has no setter. PeerStateReceiver and
     * SendTransferListener check it for null.
     */
    private ProgressDialog progressDialog;

    WifiP2pManager getManager() {
        return manager;
    }

    WifiP2pManager.Channel getChannel() {
        return channel;
    }

    FileSendTask getTask() {
        return task;
    }

    void setTask(FileSendTask task) {
        this.task = task;
    }

    WifiP2pDevice[] getDevices() {
        return devices;
    }

    void setDevices(WifiP2pDevice[] devices) {
        this.devices = devices;
    }

    ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    /**
     * Unlike the receive screen, this reset leaves service requests and local services alone.
     */
    void tearDown() {
        releaseP2p();
    }

    /**
     * Bulk Cleaner for all previous P2P connections and groups
     */
    private void deleteAllPersistentGroups(){
        try {
            // Same reflective lookup as on the receive side: every public method named
            // deletePersistentGroup is called for network ids 0 through 31, and the first
            // exception ends the loop.
            Method[] methods = WifiP2pManager.class.getMethods();
            for (Method method : methods) {
                if (method.getName().equals("deletePersistentGroup")) {
                    // Delete any persistent group
                    for (int netId = 0; netId < 32; netId++) {
                        method.invoke(manager, channel, netId, null);
                    }
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Method to reset WifiP2P
     */
    private void releaseP2p(){
        // Null listeners mean failures are not reported. The group and any pending connection go
        // first, then stored groups, then discovery.
        this.manager.removeGroup(channel, null);
        this.manager.cancelConnect(channel, null);
        this.deleteAllPersistentGroups();
        this.manager.stopPeerDiscovery(channel, null);
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.p2pShareSend);
        // Precondition: the intent carries the book as JSON, and it must decode to a non-null
        // value because its title is read below.
        Book book = new Gson().fromJson(getIntent().getExtras().getString("BOOKLIST_TAG_BOOKLIST_ITEM"), Book.class);
        Toolbar myToolbar = findViewById(ViewIds.toolbar);
        myToolbar.setTitle(getString(Strings.sendTitle));
        myToolbar.setSubtitle(book.getTitle());
        myToolbar.setNavigationIcon(Colors.navigationIcon);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { onBackPressed(); }
        });
        TextView statusView = findViewById(ViewIds.sendStatus);
        statusView.setText(Strings.p2pDisabled);
        RecyclerView deviceList = findViewById(ViewIds.deviceList);
        deviceList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter starts with the current, empty array. Later peer lists reach it when
        // PeerUpdateTask calls setDevices.
        deviceList.setAdapter(new DeviceListAdapter(devices, new DeviceListAdapter.OnDeviceClickListener() {
            @Override
            public void onDeviceSelected(WifiP2pDevice device) {
                // Each pick replaces the stored dialog. It stays open until a transfer callback, a
                // lost connection or the Cancel button closes it.
                progressDialog = new ProgressDialog(P2PShareSendActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(Strings.cancelButton), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The task is still null while connecting, because it is created only
                        // after connection info arrives.
                        if (task != null) {
                            task.cancelTransfer();
                        }
                        tearDown();
                        finish();
                    }
                });
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // Stays indeterminate with a max of 0 until SendTransferListener reports the first
                // progress.
                progressDialog.setIndeterminate(true);
                progressDialog.setMax(0);
                progressDialog.setProgress(0);
                progressDialog.setMessage(getString(Strings.connectingMessage));
                progressDialog.show();
                WifiP2pConfig config = new WifiP2pConfig();
                // Only the peer address is set, so the rest of the config keeps its defaults. With
                // a null listener, a failed connect request isn't reported here.
                config.deviceAddress = device.deviceAddress;
                manager.connect(channel, config, null);
            }
        }));
        // The receiver keeps the status view and the device list so it can update them when
        // broadcasts arrive.
        this.receiver = new PeerStateReceiver(this, statusView, deviceList, book);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WIFI_P2P_STATE_CHANGED_ACTION);
        filter.addAction(WIFI_P2P_PEERS_CHANGED_ACTION);
        filter.addAction(WIFI_P2P_CONNECTION_CHANGED_ACTION);
        filter.addAction(WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        // The manager and channel are set before registration, because the receiver reads both
        // through the getters.
        manager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
        channel = manager.initialize(this, getMainLooper(), null);
        registerReceiver(receiver, filter);
        // PeerStateReceiver calls discoverPeers again each time P2P reports enabled.
        manager.discoverPeers(channel, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A transfer still running ends with the screen, and its dialog closes.
        if (task != null) {
            task.cancelTransfer();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        this.releaseP2p();
        unregisterReceiver(receiver);
    }
}
