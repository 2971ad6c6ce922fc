package app.resources;

import com.bramelia.android.R;

/**
 * Resource ids as blank finals assigned in the static block, from the generated R, so none of
 * them is a compile-time constant. Each must be assigned exactly once there.
 */
public final class Strings {

    public static final int bookInfoTitle;
    public static final int beaconButtonText;
    public static final int downloadButtonText;
    public static final int downloadingButtonText;
    public static final int downloadedButtonText;
    public static final int ok;
    public static final int CONNECTION_ERROR;
    public static final int PARSE_ERROR;
    public static final int appName;
    public static final int downloadTitle;
    public static final int errorTitle;
    public static final int errorMessage;
    public static final int successTitle;

    static {
        bookInfoTitle = R.string.book_info_title;
        beaconButtonText = R.string.beacon_button_text;
        downloadButtonText = R.string.download_button_text;
        downloadingButtonText = R.string.downloading_button_text;
        downloadedButtonText = R.string.downloaded_button_text;
        ok = R.string.ok;
        CONNECTION_ERROR = R.string.connection_error;
        PARSE_ERROR = R.string.parse_error;
        appName = R.string.app_name;
        downloadTitle = R.string.download_title;
        errorTitle = R.string.error_title;
        errorMessage = R.string.error_message;
        successTitle = R.string.success_title;
    }

}
