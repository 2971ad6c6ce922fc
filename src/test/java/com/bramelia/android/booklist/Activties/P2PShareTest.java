/*
 * Tests Wi-Fi P2P book sharing between a sending and a receiving screen in one process. Each test
 * makes fresh book copies under each user's storage. share walks both screens through the P2P
 * state and peer broadcasts and the peer pick, then hands each screen's receiver a connection
 * broadcast directly, waiting in between until /proc shows the receiver listening on port 6789.
 * Results come from each screen's task future, the files and download status left behind, and the
 * texts of the dialogs shown. P2pRadio holds its one peer as static state that setUp replaces
 * before each test.
 */
package com.bramelia.android.booklist.Activties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bramelia.android.booklist.Services.BookDownloadService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiP2pManager;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import app.booklist.BookActions;
import app.booklist.HomeTestSupport;
import app.login.LoginTestSupport;
import app.resources.Strings;
import app.resources.ViewIds;
import app.util.AppUtils;
import model.Book;
import session.UserSession;

/**
 * Two devices on one machine: a sender and a receiver screen, each with its own Wi-Fi P2P channel.
 * The radio (peers, connection info) is the test's; the book goes over TCP port 6789 for real.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = P2PShareTest.P2pRadio.class)
public class P2PShareTest {

    /** The Wi-Fi P2P radio: discovery finds the one peer below; the rest does nothing. */
    @Implements(WifiP2pManager.class)
    public static class P2pRadio extends ShadowWifiP2pManager {
        /**
         * Static because Robolectric creates the shadow instances itself; setUp assigns a new
         * device before each test.
         */
        static WifiP2pDevice peer;

        /**
         * Answers at once, on the caller's thread, with a list holding just the static peer,
         * whatever the channel.
         */
        @Implementation
        protected void requestPeers(WifiP2pManager.Channel c, WifiP2pManager.PeerListListener listener) {
            ArrayList<WifiP2pDevice> devices = new ArrayList<>();
            devices.add(peer);
            listener.onPeersAvailable(new WifiP2pDeviceList(devices));
        }

        /**
         * Never calls the listener, so neither success nor failure callbacks run for discovery.
         */
        @Implementation
        protected void discoverPeers(WifiP2pManager.Channel c, WifiP2pManager.ActionListener listener) {
        }

        @Implementation
        protected void stopPeerDiscovery(WifiP2pManager.Channel c, WifiP2pManager.ActionListener listener) {
        }

        @Implementation
        protected void cancelConnect(WifiP2pManager.Channel c, WifiP2pManager.ActionListener listener) {
        }

        @Implementation
        protected void clearServiceRequests(WifiP2pManager.Channel c, WifiP2pManager.ActionListener listener) {
        }

        @Implementation
        protected void clearLocalServices(WifiP2pManager.Channel c, WifiP2pManager.ActionListener listener) {
        }

        /**
         * Like the other empty methods here, it leaves the listener uncalled.
         */
        @Implementation
        protected void deletePersistentGroup(WifiP2pManager.Channel c, int netId, WifiP2pManager.ActionListener listener) {
        }
    }

    private Application app;
    private Intent aliceHome;
    private Intent bobHome;
    private UserSession alice;
    private UserSession bob;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granted to the whole application, so both screens have fine location.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        aliceHome = HomeTestSupport.homeIntent("alice", "lantern42");
        bobHome = HomeTestSupport.homeIntent("bob", "harbour7");
        // Each session is read from the same intent its user's screens are built from.
        alice = LoginTestSupport.sessionIn(aliceHome);
        bob = LoginTestSupport.sessionIn(bobHome);
        // The device name set here is what the sender's device list must show in share.
        P2pRadio.peer = new WifiP2pDevice();
        P2pRadio.peer.deviceName = "Reader of Bob";
        P2pRadio.peer.deviceAddress = "02:00:00:00:10:02";
    }

    @Test
    public void theWaitingReceiverGetsTheBookAndMarksItDownloaded() throws Exception {
        // The sender's copy gets two files and download state 2; the receiver's copy of the same
        // id starts deleted, so afterwards it must match file by file and its status must be 2.
        Book sent = book(alice, "101");
        write(sent.getFile(), "mimetype", "application/epub+zip");
        write(sent.getFile(), "OEBPS/chapter1.xhtml", "<p>The marigold tide.</p>");
        BookDownloadService.updateBookState(app, 2, alice.userId, "101");
        Book expected = book(bob, "101");

        String[] results = share(sent, expected);

        // The receiver's result comes first, then the sender's, as share returns them.
        assertEquals("ok", results[0]);
        assertEquals("ok", results[1]);
        assertEquals(contents(sent.getFile()), contents(expected.getFile()));
        assertEquals(2, BookDownloadService.checkBookStatus(app, bob.userId, "101"));
        assertTrue(messages().containsAll(Arrays.asList(app.getString(Strings.sendSuccess), app.getString(Strings.receiveSuccess))));
    }

    @Test
    public void aReceiverThatExpectsAnotherBookAnswersNotokAndTheSenderStops() throws Exception {
        Book sent = book(alice, "101");
        write(sent.getFile(), "mimetype", "application/epub+zip");
        BookDownloadService.updateBookState(app, 2, alice.userId, "101");
        // The receiver expects book 102 while 101 is sent.
        Book other = book(bob, "102");

        String[] results = share(sent, other);

        // The receiver answers with BOOK_MISMATCH and the sender ends with TRANSFER_REJECTED; no
        // file for 102 appears, and nothing is left at the sent book's path followed by zip.
        assertEquals(app.getString(Strings.BOOK_MISMATCH), results[0]);
        assertEquals(app.getString(Strings.TRANSFER_REJECTED), results[1]);
        assertFalse(other.getFile().exists());
        assertFalse(new File(sent.getFile().getPath() + "zip").exists());
        assertTrue(messages().containsAll(Arrays.asList(app.getString(Strings.TRANSFER_REJECTED), app.getString(Strings.receiveFailed))));
    }

    @Test
    public void aSenderThatStopsPartwayIsNoSuccess() throws Exception {
        // Only the receiving screen runs; the test plays the sender over a real socket.
        P2PShareReceiveActivity receiver = listeningReceiver(book(bob, "101")).get();

        // A sender that announces 100 bytes and stops after 40.
        try (Socket socket = new Socket("127.0.0.1", 6789)) {
            // The exchange used here: a CHECK object carrying the book id, answered with ok, then
            // a FILESIZE object carrying the byte count, then raw bytes.
            ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
            out.writeObject("CHECK101");
            out.flush();
            assertEquals("ok", new ObjectInputStream(socket.getInputStream()).readObject());
            out.writeObject("FILESIZE100");
            // 40 of the announced 100 bytes, then the socket closes, leaving the receiver 60 bytes
            // short.
            out.write(new byte[40]);
            out.flush();
        }

        // The receiver's task must end with TRANSFER_CANCELLED within 30 s, and the book's status
        // stays 0.
        assertEquals(app.getString(Strings.TRANSFER_CANCELLED), receiver.getTask().get(30, TimeUnit.SECONDS));
        assertEquals(0, BookDownloadService.checkBookStatus(app, bob.userId, "101"));
    }

    @Test
    public void closingTheScreensMidShareEndsTheTransferAndClosesTheirDialogs() throws Exception {
        Book sent = book(alice, "101");
        write(sent.getFile(), "mimetype", "application/epub+zip");
        BookDownloadService.updateBookState(app, 2, alice.userId, "101");
        // The receiver is already listening when the sender picks the peer, so the click starts a
        // transfer that destroying both screens then interrupts.
        ActivityController<P2PShareReceiveActivity> receiving = listeningReceiver(book(bob, "101"));
        ActivityController<P2PShareSendActivity> sending = Robolectric.buildActivity(P2PShareSendActivity.class,
                fromBookMenu(aliceHome, sent, Strings.menuShare)).setup();
        app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView devices = sending.get().findViewById(ViewIds.deviceList);
        devices.measure(0, 0);
        devices.layout(0, 0, 480, 800);
        devices.getChildAt(0).performClick();

        // Destroying must cancel the receiver's task and dismiss both screens' progress dialogs.
        receiving.destroy();
        sending.destroy();

        assertTrue(receiving.get().getTask().isCancelled());
        assertFalse(receiving.get().getProgressDialog().isShowing());
        assertFalse(sending.get().getProgressDialog().isShowing());
    }

    /** The receiving screen connected as the group owner, its task listening on the port. */
    private ActivityController<P2PShareReceiveActivity> listeningReceiver(Book expected) throws Exception {
        ActivityController<P2PShareReceiveActivity> receiving = Robolectric.buildActivity(P2PShareReceiveActivity.class,
                fromBookMenu(bobHome, expected, Strings.menuReceive)).setup();
        // The receiver is the group owner, so it opens the listening socket.
        connect(receiving.get(), WifiStateReceiver.class, receiving.get().getManager(), receiving.get().getChannel(), true);
        // Polls up to 100 times at 50 ms, about 5 s; if nothing listens by then it returns anyway
        // and later steps fail instead.
        for (int i = 0; i < 100 && !listening(); i++) {
            Thread.sleep(50);
        }
        return receiving;
    }

    /** Runs both screens through discovery, the peer pick and the transfer; the two task results. */
    private String[] share(Book sent, Book expected) throws Exception {
        P2PShareReceiveActivity receiver = Robolectric.buildActivity(P2PShareReceiveActivity.class,
                fromBookMenu(bobHome, expected, Strings.menuReceive)).setup().get();
        P2PShareSendActivity sender = Robolectric.buildActivity(P2PShareSendActivity.class,
                fromBookMenu(aliceHome, sent, Strings.menuShare)).setup().get();

        // Sent to the application, so the registered receivers of both screens get P2P enabled and
        // then a change of peers.
        app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_WIFI_STATE, WifiP2pManager.WIFI_P2P_STATE_ENABLED));
        app.sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
        // Delivers the queued broadcasts on the main looper before the status and device list are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(Strings.receiveReady), ((TextView) receiver.findViewById(ViewIds.receiveStatus)).getText().toString());
        RecyclerView devices = sender.findViewById(ViewIds.deviceList);
        // Layout at 480x800 makes the first device row exist as a child view.
        devices.measure(0, 0);
        devices.layout(0, 0, 480, 800);
        assertEquals("Reader of Bob", ((TextView) devices.getChildAt(0).findViewById(ViewIds.device_name)).getText().toString());
        devices.getChildAt(0).performClick();

        // The receiver forms the group and listens; then the sender learns the group owner's address.
        connect(receiver, WifiStateReceiver.class, receiver.getManager(), receiver.getChannel(), true);
        // Same bounded wait as in listeningReceiver: up to 100 polls of 50 ms.
        for (int i = 0; i < 100 && !listening(); i++) {
            Thread.sleep(50);
        }
        connect(sender, PeerStateReceiver.class, sender.getManager(), sender.getChannel(), false);
        // Each future waits at most 30 s and throws a TimeoutException past that.
        String[] results = {receiver.getTask().get(30, TimeUnit.SECONDS), sender.getTask().get(30, TimeUnit.SECONDS)};
        // Runs what the tasks posted to the main looper, such as result dialogs, before the tests
        // read messages().
        shadowOf(Looper.getMainLooper()).idle();
        return results;
    }

    /** The screen that the book menu's item opens, on a screen of the signed-in user. */
    private Intent fromBookMenu(Intent home, Book book, int item) {
        // A throwaway screen for that user shows the book menu as a popup window.
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class, home).setup().get();
        new BookActions(screen, LoginTestSupport.sessionIn(home), null).showBookMenu(screen.findViewById(android.R.id.content), book);
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        // Clicks the item whose title equals the given string; if none matches, no activity is
        // started and null is returned.
        for (int i = 0; i < menu.getCount(); i++) {
            if (((MenuItem) menu.getItemAtPosition(i)).getTitle().toString().equals(app.getString(item))) {
                menu.performItemClick(null, i, 0);
            }
        }
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The connection broadcast as one device sees it, with its side of the group. */
    private void connect(Activity device, Class<?> radioReceiver, WifiP2pManager manager, WifiP2pManager.Channel channel, boolean owner) throws Exception {
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.isGroupOwner = owner;
        info.groupOwnerAddress = InetAddress.getByName("127.0.0.1");
        ((ShadowWifiP2pManager) Shadow.extract(manager)).setConnectionInfo(channel, info);
        // A connected Wi-Fi network info marks the broadcast as a connection rather than a
        // disconnection.
        Intent changed = new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Calls onReceive directly on each registered receiver of the given class, with the given
        // screen as context, instead of broadcasting, so only that receiver type reacts.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (radioReceiver.isInstance(wrapper.getBroadcastReceiver())) {
                wrapper.getBroadcastReceiver().onReceive(device, changed);
            }
        }
        // Runs whatever the receivers posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a socket listens on port 6789 (read from /proc, so the accept is not taken). */
    private static boolean listening() throws Exception {
        // If either table file is absent, readAllLines throws and the test fails.
        for (String table : new String[]{"/proc/net/tcp", "/proc/net/tcp6"}) {
            for (String line : Files.readAllLines(new File(table).toPath())) {
                String[] fields = line.trim().split("\\s+");
                // Field 1 is the local address as hex IP:PORT, and :1A85 is port 6789; field 3 is
                // the state, where 0A means LISTEN; the header row's field 1 is text, so it never
                // matches.
                if (fields[1].endsWith(":1A85") && fields[3].equals("0A")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The texts of the message dialogs shown so far. */
    private static List<String> messages() {
        List<String> texts = new ArrayList<>();
        // Dialogs with no standard message view are skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (message != null) {
                texts.add(message.getText().toString());
            }
        }
        return texts;
    }

    private Book book(UserSession session, String id) throws Exception {
        // Every id gets the same title and epub format; deleting any earlier copy starts each test
        // with no file for this user and book.
        Book book = new Book(app, session, new JSONObject().put("book_id", id).put("title", "The Lantern Keeper").put("format", "epub"));
        AppUtils.deleteRecursively(book.getFile());
        return book;
    }

    private static void write(File folder, String name, String text) throws Exception {
        File file = new File(folder, name);
        // Creates parent folders, so nested names such as OEBPS/chapter1.xhtml can be written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    private static Map<String, String> contents(File folder) throws Exception {
        // Keys are relative paths in sorted order, so two folders compare equal only when they
        // hold the same regular files with the same text; directories are skipped.
        Map<String, String> files = new TreeMap<>();
        // try-with-resources closes the directory stream that Files.walk opens.
        try (Stream<Path> paths = Files.walk(folder.toPath())) {
            for (Path path : (Iterable<Path>) paths.filter(Files::isRegularFile)::iterator) {
                files.put(folder.toPath().relativize(path).toString(), new String(Files.readAllBytes(path), "UTF-8"));
            }
        }
        return files;
    }
}
