package app.resources;

import com.bramelia.android.R;

/**
 * Resource ids as blank finals assigned in the static block, from the generated R, so none of
 * them is a compile-time constant. Each must be assigned exactly once there.
 */
public final class LayoutIds2 {


    public static final int playbackSpeedSheet;
    public static final int sleepTimerSheet;
    public static final int audioBookmarkList;

    static {
        playbackSpeedSheet = R.layout.playback_speed_sheet;
        sleepTimerSheet = R.layout.sleep_timer_sheet;
        audioBookmarkList = R.layout.audio_bookmark_list;
    }

}
