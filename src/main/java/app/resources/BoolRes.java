package app.resources;

import com.bramelia.android.R;

/**
 * Resource ids as blank finals assigned in the static block, from the generated R, so none of
 * them is a compile-time constant. Each must be assigned exactly once there.
 */
public final class BoolRes {

    public static final int useEmailLogin;
    public static final int useEmailLoginAlt;
    public static final int lockPortrait;
    public static final int isLandscapeTablet;

    static {
        useEmailLogin = R.bool.useEmailLogin;
        useEmailLoginAlt = R.bool.forceEmailLogin;
        lockPortrait = R.bool.beacon_lock_portrait;
        isLandscapeTablet = R.bool.beacon_is_landscape_tablet;
    }

}
