package app.resources;

import com.bramelia.android.R;

/**
 * Resource ids as blank finals assigned in the static block, from the generated R, so none of
 * them is a compile-time constant. Each must be assigned exactly once there.
 */
public final class Colors {

    public static final int notificationColor;
    public static final int navigationIcon;
    public static final int notificationIcon;

    static {
        notificationColor = R.color.notificationColor;
        navigationIcon = R.drawable.abc_ic_ab_back_material;
        notificationIcon = R.drawable.notification_icon;
    }

}
