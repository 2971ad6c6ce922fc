package resources;

import com.bramelia.android.R;

/**
 * Resource ids as blank finals assigned in the static block, from the generated R, so none of
 * them is a compile-time constant. Each must be assigned exactly once there.
 */
public final class DimenRes {
    public static final int bookCardWidth;

    static {
        bookCardWidth = R.dimen.book_card_width;
    }

}
