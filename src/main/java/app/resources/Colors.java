package app.resources;

import com.bramelia.android.R;

/**
 * Resource ids as blank finals assigned in the static block, from the generated R, so none of
 * them is a compile-time constant. Each must be assigned exactly once there.
 */
public final class Colors {

    public static final int brandToolbarBackground;
    public static final int notificationColor;

    static {
        brandToolbarBackground = R.drawable.brand_toolbar_background;
        notificationColor = R.color.notificationColor;
    }

}
