/*
 * Exposes colour and drawable resource ids as static ints, all assigned in the static block the
 * first time the class is used. Despite the class name, most fields are R.drawable ids, so resolve
 * each with the lookup that matches its resource type.
 */
package app.resources;

import com.bramelia.android.R;

/**
 * Resource ids as blank finals assigned in the static block, from the generated R, so none of
 * them is a compile-time constant. Each must be assigned exactly once there.
 */
public final class Colors {
    public static final int firstHighlightColor;
    public static final int secondHighlightColor;
    public static final int thirdHighlightColor;
    public static final int fourthHighlightColor;
    public static final int brandToolbarBackground;
    public static final int notificationColor;
    public static final int backIcon;
    public static final int navigationIcon;
    public static final int downloadingIcon;
    public static final int downloadedIcon;
    public static final int placeholder;
    public static final int successIcon;
    public static final int iconBack;
    public static final int notificationIcon;

    static {
        // This is a drawable id, not a colour id, even though it sits among the colour fields.
        brandToolbarBackground = R.drawable.brand_toolbar_background;
        firstHighlightColor = R.color.reader_first_highlight;
        secondHighlightColor = R.color.reader_second_highlight;
        thirdHighlightColor = R.color.reader_third_highlight;
        fourthHighlightColor = R.color.reader_fourth_highlight;
        notificationColor = R.color.notificationColor;
        // backIcon and navigationIcon hold the same drawable id, so changing either assignment
        // separates them; iconBack reads a different drawable, ic_back.
        backIcon = R.drawable.abc_ic_ab_back_material;
        navigationIcon = R.drawable.abc_ic_ab_back_material;
        downloadingIcon = R.drawable.info_downloading;
        downloadedIcon = R.drawable.info_downloaded;
        placeholder = R.drawable.info_placeholder;
        successIcon = R.drawable.info_success;
        iconBack = R.drawable.ic_back;
        notificationIcon = R.drawable.notification_icon;
    }

}
