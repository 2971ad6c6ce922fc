package app.resources;

import com.bramelia.android.R;

/**
 * Resource ids as blank finals assigned in the static block, from the generated R, so none of
 * them is a compile-time constant. Each must be assigned exactly once there.
 */
public final class LayoutIds2 {

    public static final int p2pShareSend;
    public static final int p2pShareReceive;
    public static final int device_item;
    public static final int layoutBeacon;

    static {
        p2pShareSend = R.layout.p2p_share_send;
        p2pShareReceive = R.layout.p2p_share_receive;
        device_item = R.layout.device_item;
        layoutBeacon = R.layout.layout_beacon;
    }

}
