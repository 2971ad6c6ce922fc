// Stand-in for org.altbeacon.beacon.BeaconTransmitter (AltBeacon Android Beacon Library, not
// served by Maven Central). The Bluetooth radio is a device: advertising only reports success.
package org.altbeacon.beacon;

import android.bluetooth.le.AdvertiseCallback;
import android.content.Context;

public class BeaconTransmitter {
    public BeaconTransmitter(Context context, BeaconParser parser) {
    }

    public void startAdvertising(Beacon beacon, AdvertiseCallback callback) {
        callback.onStartSuccess(null);
    }

    public void stopAdvertising() {
    }
}
