// Stand-in for org.altbeacon.beacon.BeaconConsumer (AltBeacon Android Beacon Library, not served
// by Maven Central).
package org.altbeacon.beacon;

public interface BeaconConsumer {
    void onBeaconServiceConnect();
}
