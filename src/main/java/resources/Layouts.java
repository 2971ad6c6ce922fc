package resources;

import com.bramelia.android.R;

/**
 * Resource ids as blank finals assigned in the static block, from the generated R, so none of
 * them is a compile-time constant. Each must be assigned exactly once there.
 */
public final class Layouts {

    public static final int item_book_progress;

    static {
        item_book_progress = R.layout.item_book_progress;
    }

}
