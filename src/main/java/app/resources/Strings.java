package app.resources;

import com.bramelia.android.R;

/**
 * Resource ids as blank finals assigned in the static block, from the generated R, so none of
 * them is a compile-time constant. Each must be assigned exactly once there.
 */
public final class Strings {
    public static final int app_name;
    public static final int no_books_in_progress;
    public static final int no_secondary_items;
    public static final int profile_title;
    public static final int profile_unavailable;
    public static final int website_url;

    static {
        app_name = R.string.app_name;
        no_books_in_progress = R.string.no_books_in_progress;
        no_secondary_items = R.string.no_secondary_items;
        profile_title = R.string.profile_title;
        profile_unavailable = R.string.profile_unavailable;
        website_url = R.string.website_url;
    }

}
