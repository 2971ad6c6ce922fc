package app.resources;

import com.bramelia.android.R;

/**
 * Resource ids as blank finals assigned in the static block, from the generated R, so none of
 * them is a compile-time constant. Each must be assigned exactly once there.
 */
public final class Strings {

    public static final int appName;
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
    public static final int sendTitle;
    public static final int receiveTitle;
    public static final int p2pDisabled;
    public static final int sendReady;
    public static final int receiveReady;
    public static final int cancelButton;
    public static final int connectingMessage;
    public static final int connectedMessage;
    public static final int sendingMessage;
    public static final int receivingMessage;
    public static final int receiveFinishing;
    public static final int connectionLost;
    public static final int successTitle;
    public static final int sendSuccess;
    public static final int receiveSuccess;
    public static final int receiveFailed;
    public static final int TRANSFER_REJECTED;
    public static final int TRANSFER_CANCELLED;
    public static final int TRANSFER_FAILED;
    public static final int BOOK_MISMATCH;
    public static final int subtitle;
    public static final int snackbarMessage;
    public static final int enable;
    public static final int dialogTitle;
    public static final int dialogMessage;
    public static final int permissionTitle;
    public static final int permissionMessage;
    public static final int permissionSettings;
    public static final int beaconDisabled;
    public static final int bluetoothDisabled;
    public static final int locationDisabled;
    public static final int locationHint;
    public static final int locationPrefix;
    public static final int notificationText;

    static {
        appName = R.string.app_name;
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
        sendTitle = R.string.p2p_send_title;
        receiveTitle = R.string.p2p_receive_title;
        p2pDisabled = R.string.p2p_disabled;
        sendReady = R.string.p2p_send_ready;
        receiveReady = R.string.p2p_receive_ready;
        cancelButton = R.string.p2p_cancel;
        connectingMessage = R.string.p2p_connecting;
        connectedMessage = R.string.p2p_connected;
        sendingMessage = R.string.p2p_sending;
        receivingMessage = R.string.p2p_receiving;
        receiveFinishing = R.string.p2p_receive_finishing;
        connectionLost = R.string.p2p_connection_lost;
        successTitle = R.string.p2p_success_title;
        sendSuccess = R.string.p2p_send_success;
        receiveSuccess = R.string.p2p_receive_success;
        receiveFailed = R.string.p2p_receive_failed;
        TRANSFER_REJECTED = R.string.p2p_transfer_rejected;
        TRANSFER_CANCELLED = R.string.p2p_transfer_cancelled;
        TRANSFER_FAILED = R.string.p2p_transfer_failed;
        BOOK_MISMATCH = R.string.p2p_book_mismatch;
        subtitle = R.string.beacon_subtitle;
        snackbarMessage = R.string.beacon_snackbar;
        enable = R.string.beacon_enable;
        dialogTitle = R.string.beacon_dialog_title;
        dialogMessage = R.string.beacon_dialog_message;
        permissionTitle = R.string.beacon_permission_title;
        permissionMessage = R.string.beacon_permission_message;
        permissionSettings = R.string.beacon_permission_settings;
        beaconDisabled = R.string.beacon_disabled;
        bluetoothDisabled = R.string.beacon_bluetooth_disabled;
        locationDisabled = R.string.beacon_location_disabled;
        locationHint = R.string.beacon_location_hint;
        locationPrefix = R.string.beacon_location_prefix;
        notificationText = R.string.beacon_notification_text;
    }

}
