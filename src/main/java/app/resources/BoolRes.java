package app.resources;

import com.bramelia.android.R;

/**
 * Resource ids as blank finals assigned in the static block, from the generated R, so none of
 * them is a compile-time constant. Each must be assigned exactly once there.
 */
public final class BoolRes {
    public static final int subscriptionEnabled;
    public static final int immersiveMode;
    public static final int force_portrait;
    public static final int disableTextCopy;
    public static final int blockExternalLinks;
    public static final int narrowScreen;

    public static final int useEmailLogin;
    public static final int useEmailLoginAlt;
    public static final int lockPortrait;
    public static final int isLandscapeTablet;

    static {
        subscriptionEnabled = R.bool.subscription_enabled;
        immersiveMode = R.bool.immersive_mode;
        force_portrait = R.bool.force_portrait;
        disableTextCopy = R.bool.disable_text_copy;
        blockExternalLinks = R.bool.block_external_links;
        narrowScreen = R.bool.narrow_screen;
        useEmailLogin = R.bool.useEmailLogin;
        useEmailLoginAlt = R.bool.forceEmailLogin;
        lockPortrait = R.bool.beacon_lock_portrait;
        isLandscapeTablet = R.bool.beacon_is_landscape_tablet;
    }

}
