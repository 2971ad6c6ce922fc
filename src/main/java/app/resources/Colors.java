package app.resources;

import com.bramelia.android.R;

/**
 * Resource ids as blank finals assigned in the static block, from the generated R, so none of
 * them is a compile-time constant. Each must be assigned exactly once there.
 */
public final class Colors {

    public static final int notificationColor;
    public static final int iconBack;

    static {
        notificationColor = R.color.notificationColor;
        iconBack = R.drawable.ic_back;
    }

}
