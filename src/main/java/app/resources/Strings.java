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
    public static final int appName;
    public static final int baseUrl;
    public static final int bookmarksHeader;
    public static final int highlightsHeader;
    public static final int contentsHeader;
    public static final int contentsTab;
    public static final int bookmarksTab;
    public static final int highlightsTab;
    public static final int endOfBook;

    public static final int cancel;
    public static final int connectionError;
    public static final int errorTitle;
    public static final int fieldRequired;
    public static final int fullLoginRequired;
    public static final int invalidCredentials;
    public static final int invalidEmail;
    public static final int invalidPasswordLength;
    public static final int libraryId;
    public static final int loginAgainButton;
    public static final int logoutButton;
    public static final int logoutMessage;
    public static final int logoutTitle;
    public static final int passwordMismatch;
    public static final int registerUrl;
    public static final int sessionEndMessage;
    public static final int sessionEndTitle;
    public static final int signUp;
    public static final int signUpFailed;
    public static final int signUpSuccess;
    public static final int signingUp;
    public static final int ok;
    public static final int requestFailedMessage;
    public static final int requestFailedTitle;
    public static final int sendingRequest;
    public static final int app_name;
    public static final int no_books_in_progress;
    public static final int no_secondary_items;
    public static final int profile_title;
    public static final int profile_unavailable;
    public static final int website_url;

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
        baseUrl = R.string.base_url;
        bookmarksHeader = R.string.reader_bookmarks_header;
        highlightsHeader = R.string.reader_highlights_header;
        contentsHeader = R.string.reader_contents_header;
        contentsTab = R.string.reader_contents_tab;
        bookmarksTab = R.string.reader_bookmarks_tab;
        highlightsTab = R.string.reader_highlights_tab;
        endOfBook = R.string.reader_end_of_book;
        cancel = R.string.btnCancel;
        connectionError = R.string.connectionError;
        errorTitle = R.string.errorTitle;
        fieldRequired = R.string.fieldRequired;
        fullLoginRequired = R.string.fullLoginRequired;
        invalidCredentials = R.string.invalidCredentials;
        invalidEmail = R.string.invalidEmail;
        invalidPasswordLength = R.string.invalidPasswordLength;
        libraryId = R.string.libraryId;
        loginAgainButton = R.string.loginAgainButton;
        logoutButton = R.string.logoutButton;
        logoutMessage = R.string.logoutMessage;
        logoutTitle = R.string.logoutTitle;
        passwordMismatch = R.string.passwordMismatch;
        registerUrl = R.string.registerUrl;
        sessionEndMessage = R.string.sessionEndMessage;
        sessionEndTitle = R.string.sessionEndTitle;
        signUp = R.string.signUp;
        signUpFailed = R.string.signUpFailed;
        signUpSuccess = R.string.signUpSuccess;
        signingUp = R.string.signingUp;
        ok = R.string.btnOk;
        requestFailedMessage = R.string.requestFailedMessage;
        requestFailedTitle = R.string.requestFailedTitle;
        sendingRequest = R.string.sendingRequest;
        app_name = R.string.app_name;
        no_books_in_progress = R.string.no_books_in_progress;
        no_secondary_items = R.string.no_secondary_items;
        profile_title = R.string.profile_title;
        profile_unavailable = R.string.profile_unavailable;
        website_url = R.string.website_url;
    }

}
