/*
 * Exposes the app's boolean resource ids as static ints. Each field holds only an id, so callers
 * resolve it through Android Resources, for example with getBoolean, to read the configured value.
 * The static block runs once, the first time the class is used, and assigns every field.
 */
package app.resources;

import com.bramelia.android.R;

/**
 * Resource ids as blank finals assigned in the static block, from the generated R, so none of
 * them is a compile-time constant. Each must be assigned exactly once there.
 */
public final class BoolRes {
    /**
     * Declaration order does not match assignment order below, and it does not need to; what
     * matters is one assignment per field, since a missing or repeated assignment fails
     * compilation.
     */
    public static final int subscriptionEnabled;
    public static final int immersiveMode;
    public static final int force_portrait;
    public static final int disableTextCopy;
    public static final int blockExternalLinks;
    public static final int narrowScreen;
    public static final int promotionsEnabled;
    public static final int enablePromotions;
    public static final int myBooksLabels;
    public static final int libraryLabels;
    public static final int storeTab;
    public static final int isTablet;
    public static final int isTvMode;
    public static final int enableShelves;
    public static final int enablePidlShelf;
    public static final int enableSearchPage;
    public static final int show_store_badges;
    public static final int store_suggestions;
    public static final int useEmailLogin;
    public static final int useEmailLoginAlt;
    public static final int lockPortrait;
    public static final int isLandscapeTablet;

    static {
        promotionsEnabled = R.bool.promotions_enabled;
        enablePromotions = R.bool.enable_promotions;
        myBooksLabels = R.bool.my_books_labels;
        libraryLabels = R.bool.library_labels;
        storeTab = R.bool.store_tab;
        isTablet = R.bool.is_tablet;
        isTvMode = R.bool.is_tv_mode;
        enableShelves = R.bool.enable_shelves;
        enablePidlShelf = R.bool.enable_pidl_shelf;
        enableSearchPage = R.bool.enable_search_page;
        show_store_badges = R.bool.show_store_badges;
        store_suggestions = R.bool.store_suggestions;
        subscriptionEnabled = R.bool.subscription_enabled;
        immersiveMode = R.bool.immersive_mode;
        force_portrait = R.bool.force_portrait;
        disableTextCopy = R.bool.disable_text_copy;
        blockExternalLinks = R.bool.block_external_links;
        narrowScreen = R.bool.narrow_screen;
        useEmailLogin = R.bool.useEmailLogin;
        // Field and resource names differ here and below: useEmailLoginAlt reads the
        // forceEmailLogin resource, and lockPortrait and isLandscapeTablet read beacon-prefixed
        // resources, so search by the resource name when tracing where a value comes from.
        useEmailLoginAlt = R.bool.forceEmailLogin;
        lockPortrait = R.bool.beacon_lock_portrait;
        isLandscapeTablet = R.bool.beacon_is_landscape_tablet;
    }

}
