// Stand-in for org.altbeacon.beacon.RangeNotifier (AltBeacon Android Beacon Library, not served
// by Maven Central).
package org.altbeacon.beacon;

import java.util.Collection;

public interface RangeNotifier {
    void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region);
}
