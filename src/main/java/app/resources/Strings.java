package app.resources;

import com.bramelia.android.R;

/**
 * Resource ids as blank finals assigned in the static block, from the generated R, so none of
 * them is a compile-time constant. Each must be assigned exactly once there.
 */
public final class Strings {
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
    public static final int bookInfoTitle;
    public static final int beaconButtonText;
    public static final int downloadButtonText;
    public static final int downloadingButtonText;
    public static final int downloadedButtonText;
    public static final int CONNECTION_ERROR;
    public static final int PARSE_ERROR;
    public static final int downloadTitle;
    public static final int errorMessage;
    public static final int successTitle;
    public static final int pageLabel;
    public static final int app_name;
    public static final int no_books_in_progress;
    public static final int no_secondary_items;
    public static final int profile_title;
    public static final int profile_unavailable;
    public static final int website_url;

    static {
        appName = R.string.app_name;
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
        bookInfoTitle = R.string.book_info_title;
        beaconButtonText = R.string.beacon_button_text;
        downloadButtonText = R.string.download_button_text;
        downloadingButtonText = R.string.downloading_button_text;
        downloadedButtonText = R.string.downloaded_button_text;
        CONNECTION_ERROR = R.string.connection_error;
        PARSE_ERROR = R.string.parse_error;
        downloadTitle = R.string.download_title;
        errorMessage = R.string.error_message;
        successTitle = R.string.success_title;
        pageLabel = R.string.pdf_page_label;
        app_name = R.string.app_name;
        no_books_in_progress = R.string.no_books_in_progress;
        no_secondary_items = R.string.no_secondary_items;
        profile_title = R.string.profile_title;
        profile_unavailable = R.string.profile_unavailable;
        website_url = R.string.website_url;
    }

}
