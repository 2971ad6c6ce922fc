package store;

import android.content.Context;

/**
 * The beacon service's store. BeaconService only creates it; the found beacon's id is kept in the
 * preferences (BEACON_TAG_UUID).
 */
public class BeaconStore {
    private final Context context;

    public BeaconStore(Context context) {
        this.context = context;
    }
}
