/*
 * Handles sign-in, registration, logout and post-login routing as static helpers. The password,
 * Facebook and Google flows check input, post form-encoded queries through HttpPostTask, turn JSON
 * replies into a UserSession and report back through a LoginListener. Password and Facebook logins
 * first look at sessions already stored on the device. Once a caller has a session, completeLogin
 * sends its login key off for a JWT used to sign into Firebase, and at the same time routes to the
 * guide page or the home activity. Logout posts the login key, then clears Firebase, analytics and
 * Crashlytics identity and stored sessions before returning to the login screen.
 */
package app.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.bramelia.android.BaseApplication;
import com.bramelia.android.GuidePageActivity;
import com.bramelia.android.login.Activities.LoginActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import app.util.AppUtils;
import app.util.HttpPostTask;
import app.util.PreferenceHelper;

import java.util.ArrayList;

import model.Library;
import session.UserSession;

import api.ApiClient;
import api.ApiService;

import okhttp3.MultipartBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import resources.Bools;
import app.resources.Strings;
import resources.Styles;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import dto.JwtResponse;

/**
 * Holds only static members and no state, so every flow carries its context, listener and session
 * through parameters and captured finals.
 */
public class LoginHelper {

    /**
     * Gives the session the application context rather than the activity. The JWT exchange only
     * enqueues a request and returns, so routing starts at once without waiting for Firebase
     * sign-in.
     */
    public static void completeLogin(Activity activity, UserSession userSession, Bundle bundle, String siteLoadTag) {
        userSession.setContext(activity.getApplicationContext());
        LoginHelper.exchangeLoginKeyForJwt(userSession, activity);
        LoginHelper.routeAfterLogin(activity, userSession, bundle, siteLoadTag);
        Log.d("LoginHelper(loginKey)", "loginKey: [redacted]");
        Log.d("LoginHelper(userId)", "userId: " + userSession.userId);
    }

    /**
     * Sends only the login key. The reply goes to LogoutCallback, which clears local state only
     * when some reply came back. The call uses the thread pool executor, so it can run alongside
     * other HttpPostTask calls rather than wait behind them.
     */
    public static void logout(Context context, UserSession userSession) {
        String query = new Uri.Builder().appendQueryParameter("login_key", userSession.loginKey).build().getEncodedQuery();
        new HttpPostTask(query, new LogoutCallback(context, userSession)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://api.ebookhub.example/index.php/api/logout");
    }

    /**
     * Only the positive button logs out; the negative button just closes the dialog.
     */
    public static void showLogoutDialog(final Context context, final UserSession userSession) {
        new MaterialAlertDialogBuilder(context, Styles.dialogTheme).setTitle(context.getString(Strings.logoutTitle)).setMessage(context.getString(Strings.logoutMessage)).setPositiveButton(context.getString(Strings.logoutButton), new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                LoginHelper.logout(context, userSession);
            }
        }).setNegativeButton(context.getString(Strings.cancel), new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        }).show();
    }

    /**
     * Passes the session to the home screen as JSON under the same extra key routeAfterLogin uses
     * for the guide page, along with the app secret and the site-load tag. The three flags start a
     * fresh task with the home activity as its only entry, so Back cannot return to login; the
     * caller is finished as well.
     */
    private static void startHomeActivity(Activity activity, Intent intent, UserSession userSession, String siteLoadTag) {
        intent.putExtra("https://apiv2.e-sentral.com/legacy/login", new Gson().toJson(userSession));
        intent.putExtra("SECRETE", AppUtils.getSecret(activity));
        intent.putExtra("SITELOAD_TAG", siteLoadTag);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Checks fields in a fixed order and stops at the first problem, reporting it with a field
     * code: 2 password, 7 confirmation, 4 email, 5 full name, 6 contact number. All inputs must be
     * non-null, since equals is called on each. The email check only asks for an '@'.
     */
    public static void register(final Context context, final LoginListener listener, String password, String confirmPassword, String email, final String fullname, String contactNo) {
        if (password.equals("")) {
            listener.showError(2, context.getString(Strings.fieldRequired));
            return;
        }
        // The range is inclusive, from 4 to 20. A 3-character password fails here and reports on
        // field 2 from the end of the method, without looking at the other fields.
        if (password.length() >= 4 && password.length() <= 20) {
            if (confirmPassword.equals("")) {
                listener.showError(7, context.getString(Strings.fieldRequired));
                return;
            }
            // The confirmation gets the same range before the match test. A password "abcd" with
            // confirmation "abc" therefore reports a length error on field 7, not a mismatch.
            if (confirmPassword.length() >= 4 && confirmPassword.length() <= 20) {
                if (!password.equals(confirmPassword)) {
                    listener.showError(7, context.getString(Strings.passwordMismatch));
                    return;
                }
                if (email.equals("")) {
                    listener.showError(4, context.getString(Strings.fieldRequired));
                    return;
                }
                if (!email.contains("@")) {
                    listener.showError(4, context.getString(Strings.invalidEmail));
                    return;
                }
                if (fullname.equals("")) {
                    listener.showError(5, context.getString(Strings.fieldRequired));
                    return;
                }
                if (contactNo.equals("")) {
                    listener.showError(6, context.getString(Strings.fieldRequired));
                    return;
                }
                listener.showProgress();
                // The email is sent both as the username and as the email.
                Uri.Builder builder = new Uri.Builder().appendQueryParameter("username", email)
                        .appendQueryParameter("email", email).appendQueryParameter("password", password);
                // Standard builds add the API signature, the name and the contact number. Library
                // or partner builds send neither, and add a library id and hash only when the app
                // name equals one of four specific names. For any other name the request carries
                // just username, email and password.
                if (!context.getResources().getBoolean(Bools.libraryMode) && !context.getResources().getBoolean(Bools.partnerMode)) {
                    builder.appendQueryParameter("api_signature", "YOUR_API_SIGNATURE");
                    builder.appendQueryParameter("fullname", fullname);
                    builder.appendQueryParameter("contact_no", contactNo);
                } else {
                    int appNameId = Strings.appName;
                    Log.d("Login Helper", "handling true: " + context.getResources().getString(appNameId));
                    // library builds sign the query with a hash of its JSON-like form
                    if (context.getResources().getString(appNameId).equals("National Reader")) {
                        builder.appendQueryParameter("library_id", context.getResources().getString(Strings.libraryId));
                        // library_id has to be appended before hashing so that it is covered. Only
                        // '=' and square brackets are rewritten: for example username=a%40b
                        // becomes username":"a%40b, and the '&' separators stay. The hash
                        // parameter is appended afterwards, so it is never part of its own input.
                        builder.appendQueryParameter("hash",
                                AppUtils.hash("LIBRARY_API_KEY" + builder.build().getEncodedQuery().replace("=", "\":\"")
                                .replace("[", "{").replace("]", "}")));
                    }
                    if (context.getResources().getString(appNameId).equals("State Library")) {
                        builder.appendQueryParameter("library_id", context.getResources().getString(Strings.libraryId));
                        builder.appendQueryParameter("hash",
                                AppUtils.hash("LIBRARY_API_KEY" + builder.build().getEncodedQuery().replace("=", "\":\"")
                                .replace("[", "{").replace("]", "}")));
                    }
                    if (context.getResources().getString(appNameId).equals("Digital Library")) {
                        // This app name uses a fixed library id instead of the resource value.
                        builder.appendQueryParameter("library_id", "161");
                        builder.appendQueryParameter("hash",
                                AppUtils.hash("LIBRARY_API_KEY" + builder.build().getEncodedQuery().replace("=", "\":\"")
                                .replace("[", "{").replace("]", "}")));
                    }
                    if (context.getResources().getString(appNameId).equals("Campus Library")) {
                        builder.appendQueryParameter("library_id", context.getResources().getString(Strings.libraryId));
                        builder.appendQueryParameter("hash",
                                AppUtils.hash("LIBRARY_API_KEY" + builder.build().getEncodedQuery().replace("=", "\":\"")
                                .replace("[", "{").replace("]", "}")));
                    }
                }
                // 'error' and 'success' are plain substring tests on the raw reply, so a reply
                // with both words takes both branches and a reply with neither only hides the
                // progress. Which JSON key holds the text depends on the build mode, matching how
                // the request was built.
                HttpPostTask.Callback registerCallback = new HttpPostTask.Callback() {
                    @Override
                    public void onResult(String result, String extra) {
                        listener.hideProgress();
                        // No reply means nothing reached the app. This is reported on field 3, the
                        // code for server and connection results.
                        if (result == null) {
                            listener.showError(3, context.getString(Strings.connectionError));
                            return;
                        }
                        Log.d("LoginHelper(result):", result);
                        String message = "";
                        if (result.contains("error")) {
                            String error = "";
                            try {
                                if (!context.getResources().getBoolean(Bools.libraryMode) && !context.getResources().getBoolean(Bools.partnerMode)) {
                                    error = new JSONObject(result).getString("error");
                                } else {
                                    error = new JSONObject(result).getString("message");
                                }
                            } catch (JSONException jsonException) {
                                jsonException.printStackTrace();
                            }
                            listener.showError(3, error);
                        }
                        if (result.contains("success")) {
                            try {
                                if (!context.getResources().getBoolean(Bools.libraryMode) && !context.getResources().getBoolean(Bools.partnerMode)) {
                                    message = new JSONObject(result).getString("error");
                                } else {
                                    message = new JSONObject(result).getString("message");
                                }
                            } catch (JSONException jsonException) {
                                jsonException.printStackTrace();
                            }
                            // The new session is created from the full name alone. The message
                            // passed along is empty if the key lookup failed.
                            listener.onLoginSuccess(UserSession.createSession(context, fullname), message);
                        }
                    }
                };
                // Uses execute instead of the thread pool executor used elsewhere, so this task
                // runs on AsyncTask's default serial executor.
                new HttpPostTask(builder.build().getEncodedQuery(), registerCallback).execute(context.getString(Strings.registerUrl));
                return;
            }
            listener.showError(7, context.getString(Strings.invalidPasswordLength));
            return;
        }
        listener.showError(2, context.getString(Strings.invalidPasswordLength));
    }

    /**
     * Builds a Library from the lib_id, name and url strings of each element. An element missing
     * any of them is logged and skipped, so the list can be shorter than the array. An empty array
     * gives an empty list.
     */
    private static ArrayList<Library> parseLibraries(JSONArray jsonArray) {
        ArrayList<Library> libraries = new ArrayList<Library>();
        int length = jsonArray.length();
        for (int i = 0; i < length; ++i) {
            try {
                Library library = new Library(jsonArray.getJSONObject(i).getString("lib_id"), jsonArray.getJSONObject(i).getString("name"), jsonArray.getJSONObject(i).getString("url"));
                libraries.add(library);
            }
            catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        }
        return libraries;
    }

    /**
     * The guide page is shown only if this user's guideClicked flag is not set and either guide
     * orientation is enabled. It receives the session, but not the bundle or the site-load tag,
     * and the caller is not finished on that path. Otherwise the home activity class comes from
     * the application object. The caller's bundle is copied first, so extras that
     * startHomeActivity adds later replace any same-named keys.
     */
    private static void routeAfterLogin(Activity activity, UserSession userSession, Bundle bundle, String siteLoadTag) {
        boolean guideClicked = PreferenceHelper.getUserFlag(activity.getApplicationContext(), "guideClicked", userSession.userId);
        if (!guideClicked && (activity.getResources().getBoolean(Bools.showGuideHorizontal) || activity.getResources().getBoolean(Bools.showGuideVertical))) {
            Intent intent = new Intent(activity, GuidePageActivity.class);
            intent.putExtra("https://apiv2.e-sentral.com/legacy/login", new Gson().toJson(userSession));
            activity.startActivity(intent);
            return;
        }
        Intent intent = new Intent(activity, ((BaseApplication) activity.getApplication()).homeActivity);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        LoginHelper.startHomeActivity(activity, intent, userSession, siteLoadTag);
    }

    /**
     * Does nothing when Firebase already has a signed-in user. Otherwise it posts the API
     * signature and login key as multipart form data and expects a JwtResponse whose token is used
     * for Firebase sign-in.
     */
    private static void exchangeLoginKeyForJwt(final UserSession userSession, final Activity activity) {
        final FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        if (firebaseAuth.getCurrentUser() != null) {
            return;
        }
        ApiClient.getInstance().create(ApiService.class).login(new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("api_signature", "YOUR_API_SIGNATURE").addFormDataPart("login_key", userSession.loginKey).build()).enqueue(new Callback<JwtResponse>(){

            @Override
            public void onResponse(Call<JwtResponse> call, Response<JwtResponse> response) {
                // Only successful HTTP statuses are acted on; any other status is dropped without
                // a message. A success with an empty body whose status message contains 'user not
                // valid' ends the session and sends the user back to login.
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        Log.d("LoginHelper(Response)", "response JWT received");
                        LoginHelper.signInWithCustomToken(response.body().getToken(), firebaseAuth, userSession, activity);
                        return;
                    }
                    if (response.message().contains("user not valid")) {
                        LoginHelper.logoutAndRedirect(userSession, activity, "Problem with loginkey. Kindly login again.");
                    }
                }
            }

            @Override
            public void onFailure(Call<JwtResponse> call, Throwable throwable) {
                // Network failures are only reported to Crashlytics, and the local session stays
                // in place.
                FirebaseCrashlytics.getInstance().recordException(throwable);
                FirebaseCrashlytics.getInstance().log(throwable.getMessage());
            }
        });
    }

    /**
     * Signs out of Firebase and removes this stored session before changing screens. It resets the
     * analytics and Crashlytics user ids so that later events are not tied to this user. finish()
     * does not destroy the activity at once, so the activity can still show the toast afterwards.
     */
    public static void logoutAndRedirect(UserSession userSession, Activity activity, String message) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        FirebaseAuth.getInstance().signOut();
        UserSession.removeSession(activity, userSession);
        FirebaseAnalytics.getInstance(activity).setUserId(null);
        crashlytics.setUserId(null);
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    /**
     * A null or empty token is treated like an invalid login key, and the session is ended. With a
     * token, the outcome is only logged. The completion listener runs on failure too, so a failed
     * sign-in is logged by both the completion and the failure handlers, and the failure handler
     * also reports to Crashlytics.
     */
    private static void signInWithCustomToken(final String customToken, FirebaseAuth firebaseAuth, final UserSession userSession, final Activity activity) {
        if (customToken != null && !customToken.isEmpty()) {
            firebaseAuth.signInWithCustomToken(customToken).addOnCompleteListener(task -> LoginHelper.onCustomTokenResult(task)).addOnFailureListener(exception -> LoginHelper.onCustomTokenFailure(exception)).addOnCanceledListener(() -> LoginHelper.onCustomTokenCanceled());
            return;
        }
        Log.d("LoginHelper", "signInWithCustomToken: customToken is null or empty! " + customToken);
        LoginHelper.logoutAndRedirect(userSession, activity, "Problem with loginkey. Kindly login again.");
    }

    /**
     * Unlike logoutAndRedirect, this clears every stored session instead of one and does not sign
     * out of Firebase. The context must be an Activity, because it is cast for the redirect.
     */
    public static void clearSessionAndRedirect(Context context) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        UserSession.clearAll(context);
        FirebaseAnalytics.getInstance(context).setUserId(null);
        crashlytics.setUserId(null);
        LoginHelper.redirectToLogin((Activity) context);
    }

    /**
     * CLEAR_TOP removes anything above an existing login activity in the task. The caller is
     * finished either way.
     */
    public static void redirectToLogin(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * The positive button clears all sessions and goes to login; the negative button only closes
     * the dialog.
     */
    public static void showSessionEndDialog(final Context context) {
        new MaterialAlertDialogBuilder(context, Styles.dialogTheme).setTitle(context.getString(Strings.sessionEndTitle)).setMessage(context.getString(Strings.sessionEndMessage)).setPositiveButton(context.getString(Strings.loginAgainButton), new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                LoginHelper.clearSessionAndRedirect(context);
            }
        }).setNegativeButton(context.getString(Strings.cancel), new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
            }
        }).show();
    }

    /**
     * Every key read here must be present, or a JSONException stops the build. subscribed and
     * is_premium are read as strings, so only 'true' (in any case) gives true. premium_age must be
     * readable as an int. The whole JSON object is also handed to withStoreAccess.
     */
    private static UserSession buildUserFromJson(JSONObject json, String password, String socialId) throws JSONException {
        String id = json.getString("id");
        String username = json.getString("username");
        String loginKey = json.getString("login_key");
        String encryptKey = json.getString("encrypt_key");
        String fullname = json.getString("fullname");
        String email = json.getString("email");
        String contactNo = json.getString("contact_no");
        boolean subscribed = Boolean.parseBoolean(json.getString("subscribed"));
        boolean premium = Boolean.parseBoolean(json.getString("is_premium"));
        Integer premiumAge = json.getInt("premium_age");
        ArrayList<Library> libraries = LoginHelper.parseLibraries(json.getJSONArray("lib"));
        return new UserSession(id, password, username, contactNo, email, encryptKey, loginKey, fullname, socialId, libraries, subscribed, premium, premiumAge).withStoreAccess(json);
    }

    /**
     * Reads the same keys in the same way as buildUserFromJson. The Facebook flow passes the fixed
     * password 'FB' and the Facebook id as the social id.
     */
    private static UserSession buildFbUserFromJson(JSONObject json, String password, String socialId) throws JSONException {
        String id = json.getString("id");
        String username = json.getString("username");
        String loginKey = json.getString("login_key");
        String encryptKey = json.getString("encrypt_key");
        String fullname = json.getString("fullname");
        String email = json.getString("email");
        String contactNo = json.getString("contact_no");
        boolean subscribed = Boolean.parseBoolean(json.getString("subscribed"));
        boolean premium = Boolean.parseBoolean(json.getString("is_premium"));
        Integer premiumAge = json.getInt("premium_age");
        ArrayList<Library> libraries = LoginHelper.parseLibraries(json.getJSONArray("lib"));
        return new UserSession(id, password, username, contactNo, email, encryptKey, loginKey, fullname, socialId, libraries, subscribed, premium, premiumAge).withStoreAccess(json);
    }

    /**
     * Only logs the result; on failure the task's exception is attached to the log entry.
     */
    private static void onCustomTokenResult(Task<?> task) {
        if (task.isSuccessful()) {
            Log.d("LoginHelper", "signInWithCustomToken: success");
            return;
        }
        Log.d("LoginHelper", "signInWithCustomToken: failure", task.getException());
    }

    private static void onCustomTokenFailure(Exception exception) {
        Log.d("LoginHelper", "signInWithCustomToken: failed :" + exception.getMessage());
        FirebaseCrashlytics.getInstance().recordException(exception);
        FirebaseCrashlytics.getInstance().log(exception.getMessage());
    }

    private static void onCustomTokenCanceled() {
        Log.d("LoginHelper", "signInWithCustomToken: canceled");
    }

    /**
     * Takes one of two paths. If a stored session has this username, only the credentials-check
     * endpoint is called, and when no reply arrives the password is checked against that session's
     * stored hash, which allows offline login. Otherwise a full login is posted with the OS
     * release and app version, and the reply is parsed into a new session. Field codes: 1
     * username, 2 password, 3 server result.
     */
    public static void loginWithPassword(final Context context, final LoginListener listener, String username, final String password, String deviceId) {
        if (username.equals("")) {
            listener.showError(1, context.getString(Strings.fieldRequired));
            return;
        }
        if (password.equals("")) {
            listener.showError(2, context.getString(Strings.fieldRequired));
            return;
        }
        // The first stored session whose username matches decides the outcome. The method returns
        // right after starting its check.
        for (final UserSession session : UserSession.getSessions(context)) {
            if (session.username.equals(username)) {
                listener.showProgress();
                String query = new Uri.Builder()
                        .appendQueryParameter("api_signature", "YOUR_API_SIGNATURE")
                        .appendQueryParameter("username", username).appendQueryParameter("password", password)
                        .appendQueryParameter("device_id", deviceId).build().getEncodedQuery();
                HttpPostTask.Callback checkCallback = new HttpPostTask.Callback() {
                    @Override
                    public void onResult(String result, String extra) {
                        listener.hideProgress();
                        if (result == null) {
                            // no answer from the server: check against the stored password hash
                            if (AppUtils.hash("PASSWORD_SALT" + password).equals(session.passwordHash)) {
                                listener.onLoginSuccess(session, "");
                                return;
                            }
                        } else {
                            // 'true' refreshes the stored hash, so the next offline check uses
                            // this password.
                            if (result.equals("true")) {
                                session.setPasswordHash(AppUtils.hash("PASSWORD_SALT" + password));
                                listener.onLoginSuccess(session, "");
                                return;
                            }
                            // A reply other than 'true' or 'false' ends with neither success nor
                            // an error. 'false' and an offline mismatch both reach the
                            // invalid-credentials error.
                            if (!result.equals("false")) {
                                return;
                            }
                        }
                        listener.showError(3, context.getString(Strings.invalidCredentials));
                    }
                };
                new HttpPostTask(query, checkCallback)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        "https://api.ebookhub.example/index.php/api2/login_check");
                return;
            }
        }
        listener.showProgress();
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            nameNotFoundException.printStackTrace();
        }
        String osVersion = Build.VERSION.RELEASE;
        String versionName = packageInfo.versionName;
        String query = new Uri.Builder()
                .appendQueryParameter("api_signature", "YOUR_API_SIGNATURE")
                .appendQueryParameter("username", username).appendQueryParameter("password", password)
                .appendQueryParameter("device_id", deviceId).appendQueryParameter("os", osVersion)
                .appendQueryParameter("app_version", versionName).build().getEncodedQuery();
        HttpPostTask.Callback loginCallback = new HttpPostTask.Callback() {
            @Override
            public void onResult(String result, String extra) {
                listener.hideProgress();
                Log.d("LoginHelper", "result received: " + (result != null));
                if (result == null) {
                    listener.showError(3, context.getString(Strings.connectionError));
                    return;
                }
                // Error replies are recognised by substring. Their text comes from the message
                // key, or stays empty if parsing fails.
                if (result.contains("Username or Password") || result.contains("deactivate")) {
                    String message = "";
                    try {
                        message = new JSONObject(result).getString("message");
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                    listener.showError(3, message);
                    return;
                }
                try {
                    // Any other reply is treated as a user record. A parse error or missing key
                    // shows up as the exception message on field 3.
                    listener.onLoginSuccess(LoginHelper.buildUserFromJson(new JSONObject(result), password, null), "");
                } catch (Exception exception) {
                    exception.printStackTrace();
                    listener.showError(3, exception.getMessage());
                }
            }
        };
        String logMessage;
        // One specific app name uses a separate login endpoint. Both endpoints share the same
        // query and callback.
        if (context.getResources().getString(Strings.appName).equals("Metro Library")) {
            new HttpPostTask(query, loginCallback)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    "https://apiv2.ebookhub.example/legacy/metro_login");
            logMessage = "requestLink (metro) sent";
        } else {
            new HttpPostTask(query, loginCallback)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    "https://apiv2.ebookhub.example/legacy/login");
            Log.d("LoginHelper", "requestLink sent");
            logMessage = "API : https://apiv2.ebookhub.example/legacy/login";
        }
        Log.d("LoginHelper", logMessage);
    }

    /**
     * Only the first stored session that has a Facebook id is considered, and the loop returns
     * either way. A matching id logs in locally with no network call; any other id is rejected,
     * even if a later session would match. The server checks the login only when no stored session
     * has a Facebook id.
     */
    public static void loginWithFacebook(final Context context, final LoginListener listener, final String facebookId, String email, String fullname, String deviceId) {
        for (UserSession session : UserSession.getSessions(context)) {
            String storedFacebookId = session.facebookId;
            if (storedFacebookId != null) {
                if (facebookId.equals(storedFacebookId)) {
                    listener.onLoginSuccess(session, "");
                } else {
                    listener.showError(3, context.getString(Strings.invalidCredentials));
                }
                return;
            }
        }
        listener.showProgress();
        String query = new Uri.Builder()
                .appendQueryParameter("api_signature", "YOUR_API_SIGNATURE")
                .appendQueryParameter("user_fbid", facebookId).appendQueryParameter("user_email", email)
                .appendQueryParameter("user_fullname", fullname).appendQueryParameter("device_id", deviceId).build()
                .getEncodedQuery();
        HttpPostTask.Callback facebookCallback = new HttpPostTask.Callback() {
            @Override
            public void onResult(String result, String extra) {
                listener.hideProgress();
                int messageId;
                // The plain-text replies 'failed' and 'full login' each map to a message. Every
                // other reply must be a user record.
                if (result == null) {
                    messageId = Strings.connectionError;
                } else if (result.equals("failed")) {
                    messageId = Strings.invalidCredentials;
                } else if (result.equals("full login")) {
                    messageId = Strings.fullLoginRequired;
                } else {
                    try {
                        // 'FB' is stored as the session password for Facebook users.
                        listener.onLoginSuccess(LoginHelper.buildFbUserFromJson(new JSONObject(result), "FB", facebookId), "");
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        listener.showError(3, exception.getMessage());
                    }
                    return;
                }
                listener.showError(3, context.getString(messageId));
            }
        };
        new HttpPostTask(query, facebookCallback)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                "https://apiv2.ebookhub.example/legacy/verifyFblogin");
        Log.d("LoginHelper", "requestLink sent");
        Log.d("LoginHelper", "response : " + facebookCallback);
    }

    /**
     * Has no local shortcut and no API signature; it sends only the token and the device id. On
     * success the token becomes the session's social id, and no password is stored.
     */
    public static void loginWithGoogleToken(final Context context, final LoginListener listener, final String idToken, String email, String fullname, String deviceId) {
        listener.showProgress();
        String query = new Uri.Builder().appendQueryParameter("token_id", idToken)
                .appendQueryParameter("device_id", deviceId).build().getEncodedQuery();
        HttpPostTask.Callback googleCallback = new HttpPostTask.Callback() {
            @Override
            public void onResult(String result, String extra) {
                listener.hideProgress();
                if (result == null) {
                    listener.showError(3, context.getString(Strings.connectionError));
                    return;
                }
                // Checks 'devices limits' where the password login checks 'deactivate'.
                if (result.contains("Username or Password") || result.contains("devices limits")) {
                    String message = "";
                    try {
                        message = new JSONObject(result).getString("message");
                    } catch (JSONException jsonException) {
                        jsonException.printStackTrace();
                    }
                    listener.showError(3, message);
                    return;
                }
                try {
                    listener.onLoginSuccess(LoginHelper.buildUserFromJson(new JSONObject(result), null, idToken), "");
                } catch (Exception exception) {
                    exception.printStackTrace();
                    listener.showError(3, exception.getMessage());
                }
            }
        };
        new HttpPostTask(query, googleCallback)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                "https://apiv2.ebookhub.example/legacy/google_api_verify_token");
        Log.d("LoginHelper", "requestLink sent");
        Log.d("LoginHelper", "response : " + googleCallback);
    }

    /**
     * Every flow here calls back through this interface. showProgress and hideProgress wrap each
     * network call. The first argument of showError is a field code: 1 username, 2 password, 3
     * server or connection result, 4 email, 5 full name, 6 contact number, 7 password
     * confirmation.
     */
    public static interface LoginListener {
        public void showProgress();

        public void hideProgress();

        public void showError(int field, String message);

        public void onLoginSuccess(UserSession userSession, String message);
    }
}
