package resources;

import com.bramelia.android.R;

/**
 * Resource ids as blank finals assigned in the static block, from the generated R, so none of
 * them is a compile-time constant. Each must be assigned exactly once there.
 */
public final class LayoutIds {
    public static final int activityReader;


    static {
        activityReader = R.layout.activity_reader;
    }

}
