package app.resources;

import com.bramelia.android.R;

/**
 * Resource ids as blank finals assigned in the static block, from the generated R, so none of
 * them is a compile-time constant. Each must be assigned exactly once there.
 */
public final class Dimens {

    public static final int itemWidth;

    static {
        itemWidth = R.dimen.beacon_item_width;
    }

}
