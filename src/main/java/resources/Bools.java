package resources;

import com.bramelia.android.R;

/**
 * Resource ids as blank finals assigned in the static block, from the generated R, so none of
 * them is a compile-time constant. Each must be assigned exactly once there.
 */
public final class Bools {

    public static final int libraryMode;
    public static final int partnerMode;
    public static final int showGuideHorizontal;
    public static final int showGuideVertical;

    static {
        libraryMode = R.bool.libraryMode;
        partnerMode = R.bool.partnerMode;
        showGuideHorizontal = R.bool.showGuideHorizontal;
        showGuideVertical = R.bool.showGuideVertical;
    }

}
