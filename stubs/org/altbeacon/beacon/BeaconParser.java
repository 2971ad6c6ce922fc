// Stand-in for org.altbeacon.beacon.BeaconParser (AltBeacon Android Beacon Library, not served by
// Maven Central): holds the layout text; no radio packets are parsed.
package org.altbeacon.beacon;

public class BeaconParser {
    private String layout;

    public BeaconParser setBeaconLayout(String beaconLayout) {
        this.layout = beaconLayout;
        return this;
    }
}
