package resources;

import com.bramelia.android.R;

/**
 * Resource ids as blank finals assigned in the static block, from the generated R, so none of
 * them is a compile-time constant. Each must be assigned exactly once there.
 */
public final class Drawables {
    public static final int backIcon;
    public static final int dialogIcon;


    static {
        backIcon = R.drawable.reader_back_icon;
        dialogIcon = R.drawable.reader_dialog_icon;
    }

}
