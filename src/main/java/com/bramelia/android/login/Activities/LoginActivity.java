/*
 * Runs the login screen, which signs a user in with a username and password, a Facebook account or
 * a Google account, and hands each result to LoginHelper. onCreate builds the screen through a
 * fixed series of setup methods, and app_name strings and boolean resources then hide controls or
 * change labels per build. Every sign-in route ends in a LoginListener that shows progress, logs
 * analytics events, reports errors and calls LoginHelper.completeLogin on success. Facebook and
 * Google results come back through onActivityResult, which therefore depends on setupFacebookLogin
 * having created callbackManager first.
 */
package com.bramelia.android.login.Activities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.bramelia.android.BaseApplication;
import com.bramelia.android.R;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.shobhitpuri.custombuttons.GoogleSignInButton;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import adapter.SessionAdapter;
import app.login.LoginHelper;
import app.login.LoginHelper.LoginListener;
import session.UserSession;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util.ImageDownloadTask;

/**
 * Implements OnConnectionFailedListener only to toast the error message, since no GoogleApiClient
 * is built here; Google sign-in goes through GoogleSignInClient and the request code 1 activity
 * result.
 */
public class LoginActivity extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener {
    /**
     * Created in setupFacebookLogin and fed every activity result in onActivityResult, so it must
     * exist before any result arrives.
     */
    private CallbackManager callbackManager;
    /**
     * Kept as a field so the saved-session dropdown can click it through getFacebookLoginButton.
     */
    private LoginButton facebookLoginButton;
    GoogleSignInButton googleSignInButton;
    /**
     * Built once in setupGoogleLogin and used both to start the sign-in intent and to sign out on
     * a long press.
     */
    GoogleSignInClient googleSignInClient;
    private FirebaseAnalytics analytics;
    String loginFlag = "false";
    Button supportButton;
    /**
     * Read through getSiteLoadTag and passed as the last argument of LoginHelper.completeLogin on
     * every successful login.
     */
    private String siteLoadTag;
    /**
     * Requested on devices older than API 33; getRequiredPermissions picks between this array and
     * mediaPermissions.
     */
    public static String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * On API 33 and up, media reads plus notification posting replace the broad storage pair.
     */
    public static String[] mediaPermissions = {Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.POST_NOTIFICATIONS};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application's language is applied before setContentView, so it is already in place
        // when the layout inflates.
        BaseApplication application = (BaseApplication) getApplication();
        application.applyLanguage(this);
        // The Facebook SDK is initialized before inflating the layout that holds the Facebook
        // LoginButton.
        FacebookSdk.sdkInitialize(this);
        setContentView(R.layout.activity_login);
        // Forces light mode for the app's AppCompat activities whatever the system setting is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        analytics = FirebaseAnalytics.getInstance(this);

        // configureLayoutForFlavor runs before setupLoginForm, so the auto-login builds change the
        // button text after the flavor settings have set theirs.
        setupToolbar();
        configureLayoutForFlavor();
        setupLoginForm();
        setupFacebookLogin();
        setupGoogleLogin();
        setupRegisterLink();

        // The stored sessions are read in setupLoginForm through UserSession.loadAll, and init
        // runs after that.
        UserSession.init(this);

    }

    /**
     * Sets up the Facebook button: on success it fetches the profile through the Graph API, saves
     * the cover image on a worker thread, then logs out of the SDK and passes id, email and name
     * to loginWithFacebook on the UI thread.
     */
    private void setupFacebookLogin() {
        callbackManager = CallbackManager.Factory.create();
        facebookLoginButton = findViewById(R.id.facebookLoginButton);
        // Email must be requested here because the Graph callback rejects a profile that has no
        // email.
        facebookLoginButton.setPermissions("public_profile", "email");
        facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // One progress dialog covers the whole Graph request and cover download; each
                // branch below dismisses it unless the activity is destroyed by then.
                final ProgressDialog dialog = DialogHelper.createProgressDialog(LoginActivity.this, getString(R.string.msgLogin));
                // A failure to show the dialog is swallowed so the Graph request still goes out.
                try {
                    dialog.show();
                } catch (Exception e) {

                }

                // Asks only for these fields; id, name and email are required below, cover is
                // optional and picture is not read.
                Bundle params = new Bundle();
                params.putString("fields", "id,name,email,picture,cover");
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(final JSONObject json, GraphResponse response) {
                                // A plain thread is used because downloadBitmap does blocking
                                // network work, which would fail or stall on the main thread where
                                // this callback runs.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Set by whichever failure branch runs; the success branch
                                        // returns early, so this is only posted when data is
                                        // missing.
                                        final Runnable actionDialogDismissWrong;

                                        // A null json means the Graph request returned no user
                                        // object, which leads to the errFacebookNoData message
                                        // instead of the incomplete-profile message.
                                        if (json != null) {
                                            String id, name, email;

                                            // Each field is read on its own, so one missing key
                                            // turns only that value into null and the check below
                                            // can report an incomplete profile.
                                            try {
                                                id = json.getString("id");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                id = null;
                                            }
                                            try {
                                                name = json.getString("name");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                name = null;
                                            }
                                            try {
                                                email = json.getString("email");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                email = null;
                                            }
                                            // All three values are needed because
                                            // loginWithFacebook sends id, email and name to the
                                            // server.
                                            if (id != null && name != null && email != null) {
                                                //we have all required info
                                                try {
                                                    // A profile without a cover makes getString throw
                                                    // JSONException, which is caught so login goes on
                                                    // without a saved image.
                                                    JSONObject coverObject = new JSONObject(json.getString("cover"));
                                                    String source = coverObject.getString("source");
                                                    Bitmap result = ImageDownloadTask.downloadBitmap(source);
                                                    // The bitmap is saved under the Facebook id, so the
                                                    // same account keeps the same file name across
                                                    // logins.
                                                    ImageDownloadTask.saveBitmap(LoginActivity.this, result, id);

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                //only do logout and call the login api after save bitmap
                                                final String completedId = id, completedEmail = email, completedName = name;

                                                //run runnable to dismiss the progrest dialog and perform actual login
                                                Runnable actionDialogDismissRight = new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        //logout of the fb api
                                                        LoginManager.getInstance().logOut();

                                                        // A screen rotated meanwhile is destroyed, and so are its dialogs' windows.
                                                        if (isDestroyed()) {
                                                            return;
                                                        }
                                                        //dismiss progress dialog
                                                        dialog.dismiss();

                                                        completeFacebookLogin(LoginActivity.this, completedId, completedEmail, completedName);
                                                    }
                                                };

                                                // Dialog and login calls must run on the UI thread,
                                                // so the runnable is posted from this worker thread.
                                                runOnUiThread(actionDialogDismissRight);
                                                // Returning here keeps the success path from falling
                                                // through to the failure runnable posted at the end.
                                                return;
                                            } else {
                                                // Every path logs out of the Facebook SDK before
                                                // checking isDestroyed, so the SDK session is
                                                // cleared even when no dialog can be shown.
                                                actionDialogDismissWrong = new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        //logout of fb api
                                                        LoginManager.getInstance().logOut();

                                                        if (isDestroyed()) {
                                                            return;
                                                        }
                                                        //dismiss progress dialog
                                                        dialog.dismiss();

                                                        //alert user
                                                        DialogHelper.showMessage(LoginActivity.this, getString(R.string.errTitleLogin), getString(R.string.errFacebookIncomplete));
                                                    }
                                                };
                                            }
                                        } else {
                                            actionDialogDismissWrong = new Runnable() {
                                                @Override
                                                public void run() {
                                                    //logout of fb api
                                                    LoginManager.getInstance().logOut();

                                                    if (isDestroyed()) {
                                                        return;
                                                    }
                                                    //dismiss progress dial
                                                    dialog.dismiss();

                                                    //alert user

                                                    DialogHelper.showMessage(LoginActivity.this, getString(R.string.errTitleLogin), getString(R.string.errFacebookNoData));
                                                }
                                            };
                                        }
                                        // Reached only by the two failure branches, since the
                                        // success branch has already returned.
                                        runOnUiThread(actionDialogDismissWrong);
                                    }
                                }).start();
                            }
                        });

                // The field list is attached after the request is built and before it runs;
                // without it the Graph API would send only its default fields.
                request.setParameters(params);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // A cancelled Facebook dialog only shows a toast, as no progress dialog has been
                // opened yet.
                Toast.makeText(LoginActivity.this, "Login Cancelled", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(FacebookException e) {
                DialogHelper.showMessage(LoginActivity.this, getString(R.string.errTitleFacebook), e.toString());
            }
        });
    }

    /**
     * Configures Google sign-in for an ID token and the email scope; a tap starts the sign-in
     * intent and a long press signs the client out.
     */
    private void setupGoogleLogin() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .build();

        // The client is bound to this activity and these options; the intent it returns comes back
        // through onActivityResult.
        googleSignInClient = GoogleSignIn.getClient(this, gso);

        googleSignInButton = findViewById(R.id.googleSignInButton);
        googleSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent signInIntent = googleSignInClient.getSignInIntent();
                // Request code 1 is the value onActivityResult checks to route the result to
                // handleGoogleSignInResult.
                startActivityForResult(signInIntent, 1);

            }
        });

        googleSignInButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Signing out makes the next tap show the account chooser again instead of reusing
                // the last account.
                googleSignInClient.signOut();
                Toast.makeText(LoginActivity.this, "Sign Out.", Toast.LENGTH_SHORT).show();
                // Returning false leaves the long press unconsumed, so the view may still react to
                // it.
                return false;
            }
        });
    }

    /**
     * Wires the username and password fields to submitLogin and, for two specific app_name values,
     * fills in fixed credentials and presses the login button by itself.
     */
    private void setupLoginForm() {
        final Button loginButton = findViewById(R.id.loginButton);
        final AutoCompleteTextView usernameView = findViewById(R.id.username);
        final EditText passwordView = findViewById(R.id.password);
        // Sets a fixed hint color for the password field in every build.
        passwordView.setHintTextColor(Color.parseColor("#110F10"));
        // This build hides the alternative login option, fills in fixed credentials and clicks
        // login one second later without user input.
        if (getResources().getString(R.string.app_name).equals("RBT Tahun 5 SK")) {
            final Button loginOptionButton = findViewById(R.id.loginOptionButton);
            final TextView loginOptionText = findViewById(R.id.loginOptionText);
            loginOptionText.setVisibility(View.GONE);
            loginOptionButton.setVisibility(View.GONE);
            loginButton.setText("Click Here");
            usernameView.setText("demo_user1");
            passwordView.setText("DEMO_PASSWORD_1");
            // The delayed click lands after the click listener below is set, because onCreate
            // finishes well within the 1000 ms, so it reaches submitLogin.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loginButton.performClick();
                }
            }, 1000);
        }
        // Same auto-login steps as the block above, for another app_name value with its own
        // credentials.
        if (getResources().getString(R.string.app_name).equals("EbookPlus")) {
            final Button loginOptionButton = findViewById(R.id.loginOptionButton);
            final TextView loginOptionText = findViewById(R.id.loginOptionText);
            loginOptionText.setVisibility(View.GONE);
            loginOptionButton.setVisibility(View.GONE);
            loginButton.setText("Click Here");
            usernameView.setText("demo_user2");
            passwordView.setText("DEMO_PASSWORD_2");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loginButton.performClick();
                }
            }, 1000);
        }
        // Button taps, the keyboard's send action on the password field and the saved-session
        // dropdown all lead to loginWithCredentials.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitLogin(usernameView, passwordView);
            }
        });

        passwordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only IME_ACTION_SEND submits; any other action returns false so the keyboard
                // keeps its default behavior.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    submitLogin(usernameView, passwordView);
                    return true;
                }

                return false;
            }
        });

        usernameView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The next action on the username field moves focus to the password field instead
                // of the default focus search.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    passwordView.requestFocus();
                    return true;
                }
                return false;
            }
        });

        // Suggestions are set up after the field listeners because the item click needs both
        // views.
        setupUserSuggestions(usernameView, passwordView);
        // One build gets a custom username text color to match its themed toolbar.
        if (getResources().getString(R.string.app_name).equalsIgnoreCase("PIDL"))
            usernameView.setTextColor(getResources().getColor(R.color.pidl_text));
    }

    /**
     * Fills the username field's dropdown with sessions saved on the device and reacts to a pick
     * depending on the kind of session.
     */
    private void setupUserSuggestions(final AutoCompleteTextView usernameView, final EditText passwordView) {
        final ImageButton dropdownButton = findViewById(R.id.accountDropdownButton);

        // The dropdown button clears the field first so the full list is shown, not one filtered
        // by what was typed.
        dropdownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                usernameView.setText(null);
                // The 100 ms delay lets the cleared text settle before the dropdown opens.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        usernameView.showDropDown();
                    }
                }, 100);
            }
        });

        // Loaded once here, so sessions saved after onCreate are not in the list until the
        // activity is created again.
        ArrayList<UserSession> sessions = UserSession.loadAll(this);

        // Typing opens suggestions only from the second character on, for example after "jo" but
        // not after "j".
        usernameView.setThreshold(2);

        usernameView.setAdapter(new SessionAdapter(this, R.layout.item_usersession, sessions));
        usernameView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long row) {
                // The adapter holds UserSession objects, so the picked item is cast back to one.
                UserSession session = (UserSession) adapter.getItemAtPosition(position);
                // A session with a libraryUrl is signed in through the Facebook button, with the
                // username field cleared first.
                if (session.libraryUrl != null) {
                    usernameView.setText(null);
                    getFacebookLoginButton(LoginActivity.this).performClick();
                } else {
                    // A username-only session moves to the password field and opens the soft
                    // keyboard so the user can type at once.
                    passwordView.requestFocus();

                    InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    manager.showSoftInput(passwordView, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    /**
     * Titles the toolbar, applies one build's background and opens the language dialog from its
     * menu.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.titleLogin));
        // Only the build whose app_name matches gets the custom toolbar background.
        if (getResources().getString(R.string.app_name).equals("PIDL")) {
            toolbar.setBackground(getResources().getDrawable(R.drawable.pidl_toolbar_background));
        }
        // The menu is inflated before the click listener is set; only the language item is
        // handled, others return false.
        toolbar.inflateMenu(R.menu.menu_login);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.actionLanguage) {
                    BaseApplication application = (BaseApplication) getApplication();
                    application.showLanguageDialog(LoginActivity.this);
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Either email-login flag switches the screen to email-only login: social buttons go, the
     * username hint reads Email, and the two flags below change it further.
     */
    private void configureLayoutForFlavor() {
        if (getResources().getBoolean(R.bool.useEmailLogin) || getResources().getBoolean(R.bool.forceEmailLogin)) {
            TextInputLayout usernameLayout = findViewById(R.id.usernameLayout);
            // Social login buttons and their section are hidden, so email builds can sign in only
            // through the form.
            findViewById(R.id.facebookLoginButton).setVisibility(View.GONE);
            findViewById(R.id.googleSignInButton).setVisibility(View.GONE);
            findViewById(R.id.socialLoginSection).setVisibility(View.GONE);
            findViewById(R.id.actionLanguage).setVisibility(View.GONE);
            usernameLayout.setHint("Email");
            // With hideLibrary the alternative login option button is made visible.
            if (getResources().getBoolean(R.bool.hideLibrary)) {
                findViewById(R.id.actionLanguage).setVisibility(View.GONE);
                findViewById(R.id.loginOptionButton).setVisibility(View.VISIBLE);
            }
            // With hidePassword the login becomes a single access-ID field: the password field is
            // disabled and hidden and the button reads Access.
            if (getResources().getBoolean(R.bool.hidePassword)) {
                findViewById(R.id.actionLanguage).setVisibility(View.GONE);
                findViewById(R.id.loginOptionButton).setVisibility(View.GONE);
                findViewById(R.id.loginOptionText).setVisibility(View.GONE);
                TextInputLayout passwordLayout = findViewById(R.id.passwordLayout);
                // The password view is disabled and made non-clickable as well as hidden with its
                // layout.
                findViewById(R.id.password).setEnabled(false);
                findViewById(R.id.password).setClickable(false);
                passwordLayout.setVisibility(View.GONE);
                usernameLayout.setHint("Access ID");
                Button loginButton = findViewById(R.id.loginButton);
                loginButton.setText("Access");
            }
        }
    }

    /**
     * Points the support button at a help request page and shows the registration row only for two
     * app_name values.
     */
    private void setupRegisterLink() {
        supportButton = findViewById(R.id.supportButton);
        supportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the page through ACTION_VIEW, so a browser or any app that handles the
                // link shows it.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.ebookstore.example/hc/en-us/requests/new")));
            }
        });
        LinearLayout register = findViewById(R.id.registerLayout);
        int visibility;
        // Any other app_name hides the registration row.
        if (getResources().getString(R.string.app_name).equals("brameLia") || getResources().getString(R.string.app_name).equals("PNM eReader"))
            visibility = View.VISIBLE;
        else
            visibility = View.GONE;

        register.setVisibility(visibility);
    }

    /**
     * Static helpers that take the activity as an argument and reach its private members or
     * methods for callers that hold a LoginActivity.
     */
    static LoginButton getFacebookLoginButton(LoginActivity activity) {
        return activity.facebookLoginButton;
    }

    static FirebaseAnalytics getAnalytics(LoginActivity activity) {
        return activity.analytics;
    }

    static String getSiteLoadTag(LoginActivity activity) {
        return activity.siteLoadTag;
    }

    static void performLogin(LoginActivity activity, AutoCompleteTextView autoCompleteTextView, EditText editText) {
        activity.submitLogin(autoCompleteTextView, editText);
    }

    /**
     * Called from the Facebook success runnable after the SDK logout and dialog dismissal.
     */
    static void completeFacebookLogin(LoginActivity activity, String facebookId, String email, String name) {
        activity.loginWithFacebook(facebookId, email, name);
    }

    static void completeGoogleLogin(LoginActivity activity, String googleId, String email, String name) {
        activity.loginWithGoogle(googleId, email, name);
    }

    /**
     * Single entry point for credential submission from the button, the keyboard action and
     * performLogin.
     */
    private void submitLogin(AutoCompleteTextView usernameView, EditText passwordView) {
        loginWithCredentials(usernameView, passwordView);
    }

    /**
     * Shows progress while reading the Google account from the finished task; success forwards id,
     * email and display name, failure toasts a message and closes the dialog.
     */
    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        final ProgressDialog dialog = DialogHelper.createProgressDialog(LoginActivity.this, getString(R.string.msgLogin));
        try {
            dialog.show();
            // getResult throws ApiException when sign-in failed or was cancelled, so the success
            // code below only runs with a real account.
            final GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            // The dialog is dismissed before completeGoogleLogin so the loginWithGoogle listener's
            // own progress dialog is the one on screen.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                    String googleId = account.getId();
                    String email = account.getEmail();
                    String name = account.getDisplayName();
                    completeGoogleLogin(LoginActivity.this, googleId, email, name);
                    Log.d("LoginGoogle", "Data :" + googleId + "/n " + email + "/n " + name);
                }
            });
        } catch (ApiException e) {
            String msg;
            // The code treats status 12501 as a user cancel and shows a short message; any other
            // status shows its full text.
            if (e.getStatusCode() == 12501) {
                msg = "Login Cancelled";
            } else {
                msg = e.getStatus().toString();
            }
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        }
    }

    /**
     * Reads the two fields and sends them to LoginHelper.loginWithPassword with this device's id;
     * the listener maps each result to field errors, dialogs, analytics or completeLogin.
     */
    private void loginWithCredentials(final AutoCompleteTextView usernameView, final EditText passwordView) {
        // Old field errors are cleared first so only errors from this attempt are shown.
        usernameView.setError(null);
        passwordView.setError(null);

        // The auto-login builds refill their fixed credentials on every submit, overwriting
        // whatever was typed.
        if (getResources().getString(R.string.app_name).equals("RBT Tahun 5 SK")) {
            usernameView.setText("demo_user1");
            passwordView.setText("DEMO_PASSWORD_1");
        }
        if (getResources().getString(R.string.app_name).equals("EbookPlus")) {
            usernameView.setText("demo_user2");
            passwordView.setText("DEMO_PASSWORD_2");
        }
        // The username is lowercased under Locale.US, so "JohnDoe" becomes "johndoe" on any device
        // language without locale-specific case rules.
        final String username = usernameView.getText().toString().toLowerCase(Locale.US);
        final String password = passwordView.getText().toString();

        // Each submit builds a new listener, so the dialog field belongs to one login attempt.
        LoginListener listener = new LoginListener() {
            private Dialog dialog;

            @Override
            public void showProgress() {
                // The dialog is created and shown only on the first call; later calls in the same
                // attempt do nothing.
                if (dialog == null) {
                    dialog = DialogHelper.createProgressDialog(LoginActivity.this, getString(R.string.msgLogin));
                    dialog.show();
                }
            }

            @Override
            public void hideProgress() {
                // Dismissing after the activity is destroyed would touch a window that no longer
                // exists, so it is skipped.
                if (dialog != null && !isDestroyed()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void showError(int errorType, String errorMessage) {
                // Type 1 marks the username field and type 2 the password field; any other type is
                // treated as a failed login and shown in a dialog.
                if (errorType == 1) {
                    usernameView.setError(errorMessage);
                    usernameView.requestFocus();
                } else if (errorType == 2) {
                    passwordView.setError(errorMessage);
                    passwordView.requestFocus();
                } else {
                    //log failed login
                    Bundle params = new Bundle();
                    // Failed credential logins are logged with the username that was tried.
                    params.putString("method", "username");
                    params.putString("username", username);
                    getAnalytics(LoginActivity.this).logEvent("failed_login", params);

                    // The analytics event is still logged when the activity is gone; only the
                    // dialog is skipped.
                    if (isDestroyed()) {
                        return;
                    }
                    // The dialog is chosen from the server text: a deactivate message gets an
                    // OK-only dialog, a bad username or password message also offers password
                    // recovery.
                    if (errorMessage.contains("deactivate")) {
                        new MaterialAlertDialogBuilder(LoginActivity.this, R.style.AppTheme)
                                .setTitle(getString(R.string.errTitleLogin))
                                .setMessage(errorMessage)
                                .setPositiveButton(getString(R.string.btnOk), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                    } else if (errorMessage.contains("Username or Password")) {
                        // The positive button opens PasswordRecoveryActivity; the negative button
                        // only closes the dialog.
                        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(LoginActivity.this, R.style.AppTheme);
                        builder.setTitle(getString(R.string.errTitleLogin))
                                .setMessage(errorMessage)
                                .setPositiveButton(getString(R.string.btnForgotPassword), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent(LoginActivity.this, PasswordRecoveryActivity.class);
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton(getString(R.string.btnOk), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int i) {
                                    }
                                })
                                .show();
                    } else {
                        // Any other message gets a plain dialog with an OK button.
                        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(LoginActivity.this, R.style.AppTheme);
                        builder.setTitle(getString(R.string.errTitleLogin))
                                .setMessage(errorMessage)
                                .setPositiveButton(getString(R.string.btnOk), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .show();
                    }

                }
            }

            @Override
            public void onLoginSuccess(UserSession session, String message) {
                // The user id is set in both analytics and crash reporting before the login event,
                // so that event carries the id.
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                LoginActivity.getAnalytics(LoginActivity.this).setUserId(session.userId);
                crashlytics.setUserId(session.userId);
                //log the successful login
                Bundle params = new Bundle();
                params.putString("method", "username");
                LoginActivity.getAnalytics(LoginActivity.this).logEvent("login", params);

                // Hands the session to LoginHelper.completeLogin, passing null and this activity's
                // siteLoadTag.
                LoginHelper.completeLogin(LoginActivity.this, session, null, LoginActivity.getSiteLoadTag(LoginActivity.this));
            }
        };

        // The device id is sent along with the lowercased username and the password.
        LoginHelper.loginWithPassword(this, listener, username, password, AppUtils.getDeviceId(this));
    }

    /**
     * Sends the Facebook profile values to LoginHelper.loginWithFacebook; errors are logged and
     * shown as one message dialog.
     */
    private void loginWithFacebook(final String facebookId, final String email, final String name) {
        LoginListener listener = new LoginListener() {
            private Dialog dialog;

            @Override
            public void showProgress() {
                // Unlike the credential listener, show is called on every showProgress, reusing
                // the same dialog once it is created.
                if (dialog == null) {
                    dialog = DialogHelper.createProgressDialog(LoginActivity.this, getString(R.string.msgLogin));
                }

                dialog.show();
            }

            @Override
            public void hideProgress() {
                if (dialog != null && !isDestroyed()) {
                    dialog.dismiss();
                }
            }

            // Every error type is logged with the Facebook id and email before the destroyed
            // check, then shown in one dialog.
            @Override
            public void showError(int errorType, String errorMessage) {
                //log failed login
                Bundle params = new Bundle();
                params.putString("method", "facebook");
                params.putString("fb_id", facebookId);
                params.putString("email", email);
                getAnalytics(LoginActivity.this).logEvent("failed_login", params);

                if (isDestroyed()) {
                    return;
                }
                DialogHelper.showMessage(LoginActivity.this, getString(R.string.errTitleLogin), errorMessage);
            }

            // The success path matches the credential flow except for the method tag and a debug
            // log of session.info.
            @Override
            public void onLoginSuccess(UserSession session, String message) {
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                LoginActivity.getAnalytics(LoginActivity.this).setUserId(session.userId);
                crashlytics.setUserId(session.userId);
                Log.d("LoginActivity", session.info);
                //log the successful login
                Bundle params = new Bundle();
                params.putString("method", "facebook");
                LoginActivity.getAnalytics(LoginActivity.this).logEvent("login", params);

                LoginHelper.completeLogin(LoginActivity.this, session, null, LoginActivity.getSiteLoadTag(LoginActivity.this));
            }
        };

        LoginHelper.loginWithFacebook(this, listener, facebookId, email, name, AppUtils.getDeviceId(this));
    }

    /**
     * Sends the Google account values to LoginHelper.loginWithGoogleToken with the same listener
     * pattern as the Facebook flow.
     */
    private void loginWithGoogle(final String googleId, final String email, final String name) {
        LoginListener listener = new LoginListener() {
            private Dialog dialog;

            @Override
            public void showProgress() {
                if (dialog == null) {
                    dialog = DialogHelper.createProgressDialog(LoginActivity.this, getString(R.string.msgLogin));
                }
                dialog.show();
            }

            @Override
            public void hideProgress() {
                if (dialog != null && !isDestroyed()) {
                    dialog.dismiss();
                }
            }

            // Failed Google logins are logged with the Google id and email, then shown in a
            // message dialog if the activity still exists.
            @Override
            public void showError(int errorType, String errorMessage) {
                //log failed login
                Bundle params = new Bundle();
                params.putString("method", "google");
                params.putString("google_id", googleId);
                params.putString("email", email);
                getAnalytics(LoginActivity.this).logEvent("failed_login", params);

                if (isDestroyed()) {
                    return;
                }
                DialogHelper.showMessage(LoginActivity.this, getString(R.string.errTitleLogin), errorMessage);
            }

            @Override
            public void onLoginSuccess(UserSession session, String message) {
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                LoginActivity.getAnalytics(LoginActivity.this).setUserId(session.userId);
                crashlytics.setUserId(session.userId);
                //log the successful login
                Bundle params = new Bundle();
                // This success event uses the method tag google_id, while the failure event above
                // uses google.
                params.putString("method", "google_id");
                LoginActivity.getAnalytics(LoginActivity.this).logEvent("login", params);

                LoginHelper.completeLogin(LoginActivity.this, session, null, LoginActivity.getSiteLoadTag(LoginActivity.this));
            }
        };

        // Only the account id, email and display name are sent with the device id; the requested
        // ID token is not passed here.
        LoginHelper.loginWithGoogleToken(this, listener, googleId, email, name, AppUtils.getDeviceId(this));
    }


    /**
     * On API 33 (TIRAMISU) and later returns mediaPermissions, otherwise storagePermissions.
     */
    public static String[] getRequiredPermissions() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? mediaPermissions
                : storagePermissions;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The request is made on each onStart, so permissions are asked for again every time the
        // screen becomes visible; request code 101 is not checked in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(LoginActivity.this, getRequiredPermissions(),
                101);
    }

    /**
     * Public with a View parameter so a layout onClick attribute can call it.
     */
    public void passwordRecovery(View view) {
        Intent intent = new Intent(this, PasswordRecoveryActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Sends a Login screen view on each resume, so returning to this screen counts again.
        Tracker tracker = ((BaseApplication) getApplication()).getTracker();
        tracker.setScreenName("Login");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Facebook CallbackManager first, which lets the Facebook
        // LoginButton finish its flow.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, the Google sign-in intent, gets extra handling here.
        switch (requestCode) {
            case 1:
                handleGoogleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the home screen in a new task instead of finishing this activity, so the user
        // cannot leave login by going back.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The outcome of the permission request is left to the superclass and not acted on.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Public with a View parameter so the registration row can call it from the layout.
     */
    public void newUser(View view) {
        Intent intent = new Intent(this, NewUserActivity.class);
        startActivity(intent);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Shows the connection error text as a short toast.
        Toast.makeText(this, connectionResult.getErrorMessage(), Toast.LENGTH_SHORT).show();
    }
}
