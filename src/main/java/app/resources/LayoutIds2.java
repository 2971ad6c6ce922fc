package app.resources;

import com.bramelia.android.R;

/**
 * Resource ids as blank finals assigned in the static block, from the generated R, so none of
 * them is a compile-time constant. Each must be assigned exactly once there.
 */
public final class LayoutIds2 {

    public static final int activityBookInfo;
    public static final int reviewLayout;
    public static final int review_item;

    static {
        activityBookInfo = R.layout.activity_book_info;
        reviewLayout = R.layout.review_layout;
        review_item = R.layout.review_item;
    }

}
