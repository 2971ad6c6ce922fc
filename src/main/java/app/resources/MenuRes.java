package app.resources;

import com.bramelia.android.R;

/**
 * Resource ids as blank finals assigned in the static block, from the generated R, so none of
 * them is a compile-time constant. Each must be assigned exactly once there.
 */
public final class MenuRes {
    public static final int readerMenu;
    public static final int textSelectionMenu;

    public static final int newUser;
    public static final int reviewMenu;

    static {
        readerMenu = R.menu.reader_menu;
        textSelectionMenu = R.menu.reader_text_selection_menu;
        newUser = R.menu.menu_new_user;
        reviewMenu = R.menu.review_menu;
    }

}
