package app.resources;

import com.bramelia.android.R;

/**
 * Resource ids as blank finals assigned in the static block, from the generated R, so none of
 * them is a compile-time constant. Each must be assigned exactly once there.
 */
public final class Dimens {

    public static final int bookColumnWidth;
    public static final int suggestion_title_padding_top;

    static {
        bookColumnWidth = R.dimen.book_column_width;
        suggestion_title_padding_top = R.dimen.suggestion_title_padding_top;
    }

}
