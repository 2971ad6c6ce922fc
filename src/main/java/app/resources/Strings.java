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
    public static final int pageLabel;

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
        pageLabel = R.string.pdf_page_label;
    }

}
