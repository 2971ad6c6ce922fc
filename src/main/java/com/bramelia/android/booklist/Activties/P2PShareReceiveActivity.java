/*
 * Screen that waits to receive a book over Wi-Fi Direct. onCreate decodes the book and the user
 * session from intent extras as JSON. It then registers a WifiStateReceiver for four P2P
 * broadcasts and starts peer discovery. After that the receiver and its handlers drive the flow
 * through the package-private accessors: they store the progress dialog and the receive task here,
 * and they call tearDown when a transfer ends. onDestroy cancels any running task, dismisses the
 * dialog, resets P2P and unregisters the receiver.
 */
package com.bramelia.android.booklist.Activties;

import static android.net.wifi.p2p.WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION;
import static android.net.wifi.p2p.WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION;
import static android.net.wifi.p2p.WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION;
import static android.net.wifi.p2p.WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.booklist.FileReceiveTask;

import com.google.gson.Gson;

import model.Book;

import java.lang.reflect.Method;

import session.UserSession;

import app.resources.Colors;
import app.resources.LayoutRes;
import app.resources.Strings;
import app.resources.ViewIds;

public class P2PShareReceiveActivity extends AppCompatActivity {

    private WifiP2pManager manager;
    private WifiP2pManager.Channel channel;
    private BroadcastReceiver receiver;
    /**
     * Null until ConnectionInfoHandler creates the receive task. The Cancel button,
     * WifiStateReceiver and onDestroy all read it.
     */
    private FileReceiveTask task;
    /**
     * Null until connection info arrives, so onDestroy checks it before dismissing.
     */
    private ProgressDialog progressDialog;

    WifiP2pManager getManager() {
        return manager;
    }

    WifiP2pManager.Channel getChannel() {
        return channel;
    }

    FileReceiveTask getTask() {
        return task;
    }

    void setTask(FileReceiveTask task) {
        this.task = task;
    }

    ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    void setProgressDialog(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    /**
     * Package-private entry point for the listeners that end a transfer. It resets the P2P state
     * but leaves the receiver registered; onDestroy unregisters it.
     */
    void tearDown() {
        releaseP2p();
    }

    /**
     * Bulk Cleaner for all previous P2P connections and groups
     */
    private void deleteAllPersistentGroups(){
        try {
            // deletePersistentGroup is found by name through reflection, and every public method
            // with that name is invoked.
            Method[] methods = WifiP2pManager.class.getMethods();
            for (Method method : methods) {
                if (method.getName().equals("deletePersistentGroup")) {
                    // Delete any persistent group
                    for (int netId = 0; netId < 32; netId++) {
                        // Tries network ids 0 through 31 with a null listener. The first exception
                        // from any call goes to the catch and skips the remaining ids.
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
        // Each call passes a null listener, so results and failures are not reported. The current
        // group and any pending connection are dropped first, then stored groups are deleted, then
        // discovery and service requests stop.
        this.manager.removeGroup(channel, null);
        this.manager.cancelConnect(channel, null);
        this.deleteAllPersistentGroups();
        this.manager.stopPeerDiscovery(channel, null);
        this.manager.clearServiceRequests(channel, null);
        this.manager.clearLocalServices(channel, null);
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.p2pShareReceive);
        // Precondition: the launching intent carries the book as a JSON string. The book must
        // decode to a non-null value, because its title is read for the subtitle.
        Book book = new Gson().fromJson(getIntent().getExtras().getString("BOOKLIST_TAG_BOOKLIST_ITEM"), Book.class);
        // The session is read from an extra under a fixed key. It is handed to the receiver, which
        // passes it on to the receive task.
        UserSession retrievedUser = new Gson().fromJson(getIntent().getExtras().getString("https://apiv2.e-sentral.com/legacy/login"), UserSession.class);
        Toolbar myToolbar = findViewById(ViewIds.toolbar);
        myToolbar.setTitle(getString(Strings.receiveTitle));
        myToolbar.setSubtitle(book.getTitle());
        myToolbar.setNavigationIcon(Colors.navigationIcon);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { onBackPressed(); }
        });
        TextView statusView = findViewById(ViewIds.receiveStatus);
        // Starts as disabled. WifiStateReceiver switches the text to ready when the P2P-enabled
        // broadcast arrives.
        statusView.setText(Strings.p2pDisabled);
        receiver = new WifiStateReceiver(this, statusView, retrievedUser, book);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WIFI_P2P_STATE_CHANGED_ACTION);
        filter.addAction(WIFI_P2P_PEERS_CHANGED_ACTION);
        filter.addAction(WIFI_P2P_CONNECTION_CHANGED_ACTION);
        filter.addAction(WIFI_P2P_THIS_DEVICE_CHANGED_ACTION);
        // The manager and channel are set before the receiver is registered, because the receiver
        // reads both through the getters.
        manager = (WifiP2pManager) getSystemService(Context.WIFI_P2P_SERVICE);
        channel = manager.initialize(this, getMainLooper(), null);
        registerReceiver(receiver, filter);
        // The receiver also restarts discovery when P2P reports enabled and fine location
        // permission is granted.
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
        releaseP2p();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
    }

}
