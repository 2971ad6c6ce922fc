package app.resources;

import com.bramelia.android.R;

/**
 * Resource ids as blank finals assigned in the static block, from the generated R, so none of
 * them is a compile-time constant. Each must be assigned exactly once there.
 */
public final class BoolRes {

    public static final int useEmailLogin;
    public static final int useEmailLoginAlt;

    static {
        useEmailLogin = R.bool.useEmailLogin;
        useEmailLoginAlt = R.bool.forceEmailLogin;
    }

}
