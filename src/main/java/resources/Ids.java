package resources;

import com.bramelia.android.R;

/**
 * Resource ids as blank finals assigned in the static block, from the generated R, so none of
 * them is a compile-time constant. Each must be assigned exactly once there.
 */
public final class Ids {

    public static final int action_session_end;
    public static final int action_logout;
    public static final int action_open_website;
    public static final int action_hidden_for_kpm;
    public static final int book_title;
    public static final int book_progress;
    public static final int book_cover;

    static {
        action_session_end = R.id.action_session_end;
        action_logout = R.id.action_logout;
        action_open_website = R.id.action_open_website;
        action_hidden_for_kpm = R.id.action_hidden_for_kpm;
        book_title = R.id.book_title;
        book_progress = R.id.book_progress;
        book_cover = R.id.book_cover;
    }

}
