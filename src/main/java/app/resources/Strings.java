package app.resources;

import com.bramelia.android.R;

/**
 * Resource ids as blank finals assigned in the static block, from the generated R, so none of
 * them is a compile-time constant. Each must be assigned exactly once there.
 */
public final class Strings {

    public static final int analyticsLabel;
    public static final int appName;
    public static final int beaconUnsupportedMessage;
    public static final int beaconUnsupportedTitle;
    public static final int brandName;
    public static final int dialogOk;
    public static final int homeTitle;
    public static final int locationPermissionMessage;
    public static final int permissionDeniedTitle;
    public static final int permissionSettingsMessage;
    public static final int permissionSettingsTitle;
    public static final int search_books_hint;
    public static final int search_store_hint;
    public static final int storeBaseUrl;
    public static final int storeTitle;
    public static final int subscriptionTitle;
    public static final int menuBookInfo;
    public static final int menuReview;
    public static final int menuShare;
    public static final int menuReceive;
    public static final int menuCancelDownload;
    public static final int menuDelete;
    public static final int ownTabTitle;
    public static final int myBooksTitle;

    static {
        analyticsLabel = R.string.analytics_label;
        appName = R.string.app_name;
        beaconUnsupportedMessage = R.string.beacon_unsupported_message;
        beaconUnsupportedTitle = R.string.beacon_unsupported_title;
        brandName = R.string.brand_name;
        dialogOk = R.string.dialog_ok;
        homeTitle = R.string.home_title;
        locationPermissionMessage = R.string.location_permission_message;
        permissionDeniedTitle = R.string.permission_denied_title;
        permissionSettingsMessage = R.string.permission_settings_message;
        permissionSettingsTitle = R.string.permission_settings_title;
        search_books_hint = R.string.search_books_hint;
        search_store_hint = R.string.search_store_hint;
        storeBaseUrl = R.string.store_base_url;
        storeTitle = R.string.store_title;
        subscriptionTitle = R.string.subscription_title;
        menuBookInfo = R.string.menu_book_info;
        menuReview = R.string.menu_review;
        menuShare = R.string.menu_share;
        menuReceive = R.string.menu_receive;
        menuCancelDownload = R.string.menu_cancel_download;
        menuDelete = R.string.menu_delete;
        ownTabTitle = R.string.own_tab_title;
        myBooksTitle = R.string.my_books_title;
    }

}
