// Stand-in for org.altbeacon.beacon.BeaconManager (AltBeacon Android Beacon Library, not served by
// Maven Central). The Bluetooth radio is a device: binding connects at once, and nothing is
// scanned. A test puts beacons in range with setBeaconsInRangeForTest, which hands each ranged
// region its matching beacons through the registered RangeNotifiers.
package org.altbeacon.beacon;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BeaconManager {
    private static BeaconManager instance;

    private final Context context;
    private final List<BeaconParser> parsers = new ArrayList<>();
    private final Set<RangeNotifier> rangeNotifiers = new LinkedHashSet<>();
    private final Set<Region> rangedRegions = new LinkedHashSet<>();
    private final Set<BeaconConsumer> consumers = new LinkedHashSet<>();

    private BeaconManager(Context context) {
        this.context = context;
    }

    public static synchronized BeaconManager getInstanceForApplication(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new BeaconManager(application);
        }
        return instance;
    }

    public List<BeaconParser> getBeaconParsers() {
        return parsers;
    }

    public void addRangeNotifier(RangeNotifier notifier) {
        rangeNotifiers.add(notifier);
    }

    public void setBackgroundMode(boolean backgroundMode) {
    }

    public void bind(BeaconConsumer consumer) {
        if (consumers.add(consumer)) {
            consumer.onBeaconServiceConnect();
        }
    }

    public void unbind(BeaconConsumer consumer) {
        consumers.remove(consumer);
        if (consumers.isEmpty()) {
            rangedRegions.clear();
        }
    }

    public void startRangingBeacons(Region region) {
        rangedRegions.add(region);
    }

    public void stopRangingBeacons(Region region) {
        rangedRegions.remove(region);
    }

    /** Test hook: one ranging cycle that sees these beacons (none: all out of range). */
    public static void setBeaconsInRangeForTest(Beacon... beacons) {
        BeaconManager manager = instance;
        if (manager == null) {
            return;
        }
        for (Region region : new ArrayList<>(manager.rangedRegions)) {
            Collection<Beacon> seen = new ArrayList<>();
            for (Beacon beacon : beacons) {
                if (region.matchesBeacon(beacon)) {
                    seen.add(beacon);
                }
            }
            for (RangeNotifier notifier : new ArrayList<>(manager.rangeNotifiers)) {
                notifier.didRangeBeaconsInRegion(seen, region);
            }
        }
    }
}
