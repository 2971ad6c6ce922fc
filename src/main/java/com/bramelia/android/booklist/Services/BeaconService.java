/*
 * Advertises a Bluetooth beacon whose first identifier carries the stored user's ID, and at the
 * same time looks for nearby beacons in a fixed region. When a beacon is first seen, a string
 * built from its three identifiers is stored in preferences and broadcast, and on Android O and
 * later a notification is posted. After the last beacon disappears, clearing waits 30 seconds, and
 * a sighting in that window cancels it. The flags beaconFound (in the range notifier), beaconSent
 * and destroyed coordinate these steps with the shared Handler. A receiver restarts or stops
 * advertising as Bluetooth turns on or off. Static helpers start and stop the service and read or
 * write the stored state and UUID.
 */
package com.bramelia.android.booklist.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import app.resources.Colors;
import app.resources.Strings;
import app.util.PreferenceHelper;

import com.bramelia.android.SplashScreenActivity;

import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconTransmitter;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;

import store.BeaconStore;

import session.UserSession;

import java.util.Collection;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Region;

public class BeaconService extends Service implements BeaconConsumer {

    /**
     * Only the first identifier is fixed; the null second and third identifiers match any value
     * while ranging.
     */
    private static final Region REGION;
    private BeaconManager beaconManager;
    private BeaconStore beaconStore;
    private BeaconTransmitter advertiser;

    /**
     * Set in onDestroy so that late ranging results no longer trigger onBeaconFound.
     */
    boolean destroyed;
    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing state extra gives ERROR, which falls to default and does nothing.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        // Two brand names choose the variant whose second and third identifiers
                        // differ; every other brand uses transmitBeacon.
                        if (getResources().getString(Strings.brandName).equals("PIDL") || getResources().getString(Strings.brandName).equals("PPAS")){
                            transmitBeaconPidl();
                        } else {
                            transmitBeacon();
                        }

                        break;
                    case BluetoothAdapter.STATE_OFF:
                        if (advertiser != null)
                            advertiser.stopAdvertising();
                        break;
                    default:
                        break;
                }
            }

        }


    };

    static {
        Identifier uuid = Identifier.parse("2a51ad56-7592-47da-9171-d73c0d39a1d7");
        REGION = new Region("bramelia", uuid, null, null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        final IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluetoothStateReceiver, filter);

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // When Bluetooth is off, advertising is not started here; it starts from
        // bluetoothStateReceiver once STATE_ON arrives after enable().
        if (!mBluetoothAdapter.isEnabled()) {
            // Bluetooth is not enabled :)
            mBluetoothAdapter.enable();
        } else {
            // Bluetooth is enabled
            if (getResources().getString(Strings.brandName).equals("PIDL") || getResources().getString(Strings.brandName).equals("PPAS")){
                transmitBeaconPidl();
            }else {
                transmitBeacon();
            }

        }

        // The parser must be added before bind so that ranging can decode beacons in this format.
        beaconManager = BeaconManager.getInstanceForApplication(getApplicationContext());
        beaconStore = new BeaconStore(getApplicationContext());
        beaconManager.getBeaconParsers().add(new BeaconParser().
                setBeaconLayout("m:0-3=4c000215,i:4-19,i:20-21,i:22-23,p:24-24"));
        beaconManager.addRangeNotifier(new RangeNotifier() {
            // Per-notifier flag: true from the first non-empty result until the next empty one.
            boolean beaconFound = false;

            @Override
            public void didRangeBeaconsInRegion(final Collection<Beacon> beacons, Region region) {
                if (beacons.size() > 0) {
                    // Example: a beacon is seen, then none, then seen again within 30 s. The empty
                    // result posts the clear and resets beaconFound. The new sighting removes the
                    // pending clear, and onBeaconFound returns early because beaconSent is still
                    // true, so nothing is broadcast again.
                    if (!beaconFound && !destroyed) {
                        handler.removeCallbacks(clearBeaconRunnable);
                        onBeaconFound(beacons.toArray(new Beacon[0])[0]);
                        beaconFound = true;
                    } else {
                        // While still in range, each result overwrites the stored UUID with that
                        // of the first beacon, but does not broadcast.
                        Beacon beacon = beacons.toArray(new Beacon[0])[0];
                        // Identifier IDs 9757 and 7975 give the first identifier followed by
                        // "-00097577975".
                        String uuid = beacon.getId1().toString() + "-000" + beacon.getId2().toString() + "" + beacon.getId3().toString();
                        saveBeaconUuid(BeaconService.this, uuid);
                    }
                } else if (beaconFound) {
                    // Clear the beacon only if none is seen again within 30 seconds
                    handler.postDelayed(clearBeaconRunnable, 30 * 1000);
                    beaconFound = false;
                }
            }

        });
        // Foreground mode keeps ranging at the faster foreground scan rate.
        beaconManager.setBackgroundMode(false);
        // Binding leads to onBeaconServiceConnect, which starts the actual ranging.
        beaconManager.bind(BeaconService.this);
        saveBeaconState(BeaconService.this, true);
        // A null broadcast tells listeners that no beacon is known yet.
        broadcastBeacon(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set before unbinding, so any ranging callback still arriving cannot report a new beacon.
        destroyed = true;
        if (advertiser != null)
            advertiser.stopAdvertising();
        beaconManager.unbind(BeaconService.this);
        saveBeaconState(BeaconService.this, false);
        // Clears the stored UUID and broadcasts null, so listeners do not keep a stale beacon.
        onBeaconLost();
        unregisterReceiver(bluetoothStateReceiver);
        Log.d("BeaconService", "destroy");
    }

    /**
     * Returns START_STICKY so the system recreates the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    /**
     * Returns without advertising when no session is stored. Example: user ID "1234" is padded to
     * "00001234" and logged as "0000 1234"; the advertised first identifier is "00001234" followed
     * by the fixed suffix.
     */
    public void transmitBeacon() {
        UserSession user= UserSession.load(this, UserSession.getStoredUserId(this));
        if (user==null) {return; }

        String userId = user.userId;


        StringBuilder padding = new StringBuilder();
        // Pads only up to 8 characters; a longer ID is used unchanged, which lengthens the
        // identifier's first group.
        for (int i = userId.length(); i < 8; i++) {
            padding.append("0");

        }

        userId = padding + userId;

        java.util.List<String> part = new java.util.ArrayList<>();

        // Splits into 4-character chunks only for the log line; after padding there are always at
        // least two, so part.get(1) exists.
        for (int i = 0; i < userId.length(); i += 4) {
            int endIndex = Math.min(i + 4, userId.length());
            part.add(userId.substring(i, endIndex));
        }


        Log.d("BeaconService", "transmitBeacon userID: " + part.get(0) + " " + part.get(1));

        Beacon beacon = new Beacon.Builder()
                .setId1(userId+"-7592-47da-9171-d73c0d39a1d7")
                .setId2("9757")
                .setId3("7975")
                .setBluetoothName("class")
                .setManufacturer(76)
                .setTxPower(-59)
                .setDataFields(java.util.Collections.singletonList(0L))
                .build();
        // The layout used for advertising differs from the one registered for ranging in onCreate.
        BeaconParser beaconParser = new BeaconParser()
                .setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24");
        // Each call replaces the field, so the receiver and onDestroy stop the most recent
        // transmitter.
        advertiser = new BeaconTransmitter(this, beaconParser);
        advertiser.startAdvertising(beacon, new AdvertiseCallback() {
            @Override
            public void onStartFailure(int errorCode) {
                Log.i("BeaconService", "Failed because of " + errorCode);
            }

            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                Log.i("BeaconService", "Started");
            }
        });
    }
    /**
     * Same steps as transmitBeacon, except for the fixed second and third identifiers and the log
     * prefix.
     */
    public void transmitBeaconPidl() {
        UserSession user= UserSession.load(this, UserSession.getStoredUserId(this));
        if (user==null) {return; }

        String userId = user.userId;


        StringBuilder padding = new StringBuilder();
        for (int i = userId.length(); i < 8; i++) {
            padding.append("0");

        }

        userId = padding + userId;

        java.util.List<String> part = new java.util.ArrayList<>();

        for (int i = 0; i < userId.length(); i += 4) {
            int endIndex = Math.min(i + 4, userId.length());
            part.add(userId.substring(i, endIndex));
        }


        Log.d("BeaconService", "PIDL : transmitBeacon userID: " + part.get(0) + " " + part.get(1));
        Log.d("BeaconService", "PIDL : beaconID: " + userId+"-7592-47da-9171-d73c0d39a1d7 3105 2021" );

        Beacon beacon = new Beacon.Builder()
                .setId1(userId+"-7592-47da-9171-d73c0d39a1d7")
                .setId2("3105")
                .setId3("2021")
                .setBluetoothName("class")
                .setManufacturer(76)
                .setTxPower(-59)
                .setDataFields(java.util.Collections.singletonList(0L))
                .build();
        BeaconParser beaconParser = new BeaconParser()
                .setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24");
        advertiser = new BeaconTransmitter(this, beaconParser);
        advertiser.startAdvertising(beacon, new AdvertiseCallback() {
            @Override
            public void onStartFailure(int errorCode) {
                Log.i("BeaconService", "PIDL : Failed because of " + errorCode);
            }

            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                Log.i("BeaconService", "PIDL : Started");
            }
        });
    }


    /**
     * Created on the thread that builds the service, and runs the delayed clearBeaconRunnable
     * there.
     */
    private final Handler handler = new Handler();

    /**
     * beaconSent lets this run only once until onBeaconLost resets it.
     */
    private void onBeaconFound(Beacon beacon) {
        if (beaconSent) return;
        beaconSent = true;
        String uuid = beacon.getId1().toString() + "-000" + beacon.getId2().toString() + "" + beacon.getId3().toString();
        saveBeaconUuid(this, uuid);
        // NotificationChannel exists only from API 26, so the notification is skipped on older
        // devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();
        }
        broadcastBeacon(uuid);
    }

    /**
     * Posted 30 seconds after beacons disappear, and removed again if one is seen before it runs.
     */
    private final Runnable clearBeaconRunnable = new Runnable() {
        @Override
        public void run() {
            onBeaconLost();
        }
    };

    private void onBeaconLost() {
        beaconSent = false;
        saveBeaconUuid(this, null);
        broadcastBeacon(null);
    }

    /**
     * Any exception from the package manager counts as no support.
     */
    public static boolean isBluetoothLeSupported(Context context) {
        try {
            return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The action and the extra share one key; a null extra means no beacon.
     */
    private void broadcastBeacon(String uuid) {
        Intent intent = new Intent("BEACON_TAG_BROADCAST");
        intent.putExtra("BEACON_TAG_BROADCAST", uuid);
        sendBroadcast(intent);
    }

    public static boolean getBeaconState(Context context) {
        System.out.println("Location : Restore beacon status ");
        return PreferenceHelper.getBoolean(context, "BEACON_TAG_STATE", null);
    }

    public static String getBeaconUuid(Context context) {
        return PreferenceHelper.getStringWithSuffix(context, "BEACON_TAG_UUID", null);
    }

    /**
     * Creates the channel, which does not duplicate an existing channel with the same ID, and
     * posts a notification with ID 1, so each call replaces the previous one.
     */
    private void startForegroundNotification() {
        final String CHANNELID = "com.bramelia.PNMreader";
        String name = getString(Strings.brandName);
        NotificationChannel channel = new NotificationChannel(
                CHANNELID,
                name,
                NotificationManager.IMPORTANCE_HIGH
        );

        // From Android S on, a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
        // used there.
        int flag = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
        // The launcher resumes the stored session and opens the home screen with it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,
                0, new Intent(this, SplashScreenActivity.class), flag);
        Notification notification = new Notification.Builder(this)
                .setContentTitle(getText(Strings.appName) + " " + getText(Strings.brandName))
                .setContentText(getString(Strings.notificationText))
                .setSmallIcon(Colors.notificationIcon)
                .setChannelId(CHANNELID)
                .setContentIntent(pendingIntent)
                .build();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
        notificationManager.notify(1, notification);
    }

    private boolean beaconSent = false;

    /**
     * Does nothing on devices without Bluetooth LE, so the service is never created there.
     */
    public static void startBeaconService(Context context) {
        if (isBluetoothLeSupported(context)) {
            Intent serviceIntent = new Intent(context, BeaconService.class);
            context.startService(serviceIntent);
        }
    }

    /**
     * Clears the stored UUID and state right after the stop request, regardless of when onDestroy
     * runs.
     */
    public static void stopBeaconService(Context context) {
        Intent serviceIntent = new Intent(context, BeaconService.class);
        context.stopService(serviceIntent);
        BeaconService.saveBeaconUuid(context, null);
        BeaconService.saveBeaconState(context, false);
        Log.d("BeaconService", "state : false");

    }

    public static void saveBeaconState(Context context, boolean beaconState) {
        System.out.println("Location : store beacon status ");
        PreferenceHelper.putBoolean(context, beaconState, "BEACON_TAG_STATE", null);
    }

    @Override
    public void onBeaconServiceConnect() {
        // Stopping first makes sure a reconnect leaves only one ranging session for REGION.
        beaconManager.stopRangingBeacons(REGION);
        beaconManager.startRangingBeacons(REGION);
    }

    /**
     * Passing null clears the stored UUID.
     */
    public static void saveBeaconUuid(Context context, String beaconUuid) {
        PreferenceHelper.putString(context, beaconUuid, "BEACON_TAG_UUID", null);
    }

}
