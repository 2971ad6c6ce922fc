package app.resources;

import com.bramelia.android.R;

/**
 * Resource ids as blank finals assigned in the static block, from the generated R, so none of
 * them is a compile-time constant. Each must be assigned exactly once there.
 */
public final class Drawables {
    public static final int bookmarkIcon;
    public static final int highlightIcon;
    public static final int highlight_default;
    public static final int theme_white_text;
    public static final int theme_white_background;
    public static final int theme_sepia_text;
    public static final int theme_sepia_background;

    public static final int backArrow;
    public static final int notificationIcon;
    public static final int backArrowLight;

    static {
        bookmarkIcon = R.drawable.reader_bookmark_icon;
        highlightIcon = R.drawable.reader_highlight_icon;
        highlight_default = R.color.reader_highlight_default;
        theme_white_text = R.color.reader_theme_white_text;
        theme_white_background = R.color.reader_theme_white_background;
        theme_sepia_text = R.color.reader_theme_sepia_text;
        theme_sepia_background = R.color.reader_theme_sepia_background;
        backArrow = R.drawable.back_arrow;
        notificationIcon = R.drawable.notification_icon;
        backArrowLight = R.drawable.back_arrow_light;
    }

}
