/*
 * Exercises the login screen against the test store: password logins, refusals and validation,
 * logins through accounts saved on the device, the language menu and support link, and the two
 * third-party sign-ins. Each test gets a freshly built LoginActivity after the store is running
 * and no Firebase user is left signed in. It drives the screen through its views and waits,
 * through until, for the next app screen started or the dialog shown. A successful login is judged
 * by the guide screen's intent carrying the session and by UserSession.load finding it saved under
 * the user id.
 */
package com.bramelia.android.login.Activities;

import static app.login.LoginTestSupport.sessionIn;
import static app.login.LoginTestSupport.storeSession;
import static app.login.LoginTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.bramelia.android.BaseApplication;
import com.bramelia.android.GuidePageActivity;
import com.bramelia.android.R;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.Locale;

import app.util.PreferenceHelper;
import session.UserSession;
import testsupport.Store;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity activity;

    @Before
    public void setUp() {
        Store.ensureStarted();
        // Clears a Firebase user left over from an earlier test, so waiting for a current user
        // only passes after this test's login.
        FirebaseAuth.getInstance().signOut();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Fills both fields and clicks the button, the path a user takes; the login then runs on its
     * own and callers wait for its outcome.
     */
    private void logIn(String username, String password) {
        ((EditText) activity.findViewById(R.id.username)).setText(username);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.loginButton).performClick();
    }

    /** The next screen of this app that the activity started (the permission request is none). */
    private Intent nextStarted() {
        // A one-element array lets the polling lambda hand out the intent it found, since a lambda
        // cannot assign a local variable.
        Intent[] next = new Intent[1];
        until(() -> {
            // Each call takes the next recorded start. Intents with no component, such as the
            // implicit permission request, are dropped, and polling goes on.
            next[0] = shadowOf(activity).getNextStartedActivity();
            return next[0] != null && next[0].getComponent() != null;
        });
        return next[0];
    }

    @Test
    public void passwordLoginStoresSessionThenGuideOpensHome() {
        logIn("alice", "lantern42");

        Intent guide = nextStarted();
        assertEquals(GuidePageActivity.class.getName(), guide.getComponent().getClassName());
        // 1001 is the user id the store gives this account, and the session is saved under that
        // id.
        assertEquals("alice", UserSession.load(activity, "1001").username);
        until(() -> FirebaseAuth.getInstance().getCurrentUser() != null);
        // The Firebase user is signed in with the store's user id as its uid.
        assertEquals("1001", FirebaseAuth.getInstance().getCurrentUser().getUid());

        GuidePageActivity guidePage = Robolectric.buildActivity(GuidePageActivity.class, guide).setup().get();
        guidePage.findViewById(R.id.guideStart).performClick();
        Intent home = shadowOf(guidePage).getNextStartedActivity();
        // The guide opens whichever class the application names as its home, not a fixed screen.
        assertEquals(((BaseApplication) guidePage.getApplication()).homeActivity.getName(), home.getComponent().getClassName());
        assertEquals("1001", sessionIn(home).userId);
        // The start click is recorded in the guideClicked flag kept for user 1001.
        assertTrue(PreferenceHelper.getUserFlag(guidePage, "guideClicked", "1001"));
    }

    @Test
    public void refusedLoginShowsErrorDialog() {
        logIn("alice", "wrong-password");

        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals("Invalid Username or Password", message.getText().toString());
        // A refused login leaves nothing saved for the account.
        assertNull(UserSession.load(activity, "1001"));
    }

    @Test
    public void aLoginAnsweredAfterTheScreenWasRecreatedShowsNoDialog() {
        // The request runs at once; its answer waits in the main thread's queue.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        activity = controller.get();
        logIn("alice", "wrong-password");
        // This is the progress dialog the login opened; any dialog shown later would replace it as
        // the latest.
        Dialog progress = ShadowDialog.getLatestDialog();

        controller.recreate();
        // Runs the queued answer after recreation. The same dialog still being latest shows the
        // answer opened no error dialog on the new screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(progress, ShadowDialog.getLatestDialog());
    }

    @Test
    public void emptyUsernameShowsFieldMessage() {
        logIn("", "lantern42");

        EditText username = activity.findViewById(R.id.username);
        // Validation stops an empty username before any request and marks the field with the
        // required-field message.
        assertEquals(activity.getString(app.resources.Strings.fieldRequired), username.getError().toString());
    }

    @Test
    public void storedAccountIsListedAndLogsInThroughLoginCheck() throws Exception {
        UserSession alice = storeSession(activity, "alice", "lantern42");
        storeSession(activity, "bob", "harbour7");
        // Rebuilt after the two sessions are stored, so the username field's suggestions are read
        // from them.
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        ListAdapter accounts = ((AutoCompleteTextView) activity.findViewById(R.id.username)).getAdapter();
        // Both stored accounts are offered, with alice at position 0.
        assertEquals(2, accounts.getCount());
        assertEquals("alice", ((TextView) accounts.getView(0, null, null)).getText().toString());
        logIn("alice", "lantern42");

        Intent guide = nextStarted();
        // The stored session goes on (its empty email), not a new login answer.
        assertEquals("", sessionIn(guide).email);
        // The login key is the stored one, not one issued by a fresh login.
        assertEquals(alice.loginKey, sessionIn(guide).loginKey);
    }

    @Test
    public void storedAccountLogsInOfflineWithStoredPasswordHash() throws Exception {
        UserSession alice = storeSession(activity, "alice", "lantern42");
        // Routes HTTPS through a local port that serves nothing, so the store cannot be reached
        // and the login must succeed from the saved account alone.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        try {
            logIn("alice", "lantern42");
            Intent guide = nextStarted();
            assertEquals(alice.loginKey, sessionIn(guide).loginKey);
        } finally {
            // Proxy settings are JVM-wide system properties, so they are cleared even when an
            // assertion fails, keeping later tests online.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    @Test
    public void chosenLanguageIsKeptAndSupportLinkOpensItsPage() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        activity = controller.get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Opens the language chooser from the toolbar menu; the next lines pick list position 1.
        toolbar.getMenu().performIdentifierAction(R.id.actionLanguage, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, 1, 1);
        // Choosing a language recreates the screen, which shows as the controller holding a
        // different activity.
        until(() -> controller.get() != activity);

        // A separately built screen still shows the chosen language, so the choice outlives the
        // recreated instance.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("Log Masuk", ((Toolbar) again.findViewById(R.id.toolbar)).getTitle().toString());
        // The JVM default locale is set back, so later tests in the same JVM read their strings
        // under US English.
        Locale.setDefault(Locale.US);

        again.findViewById(R.id.supportButton).performClick();
        Intent support = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, support.getAction());
        // Only the host of the support page is checked, on a view intent the button starts.
        assertEquals("support.ebookstore.example", support.getData().getHost());
    }

    @Test
    public void facebookSignInIsVerifiedByTheStore() {
        // A canned account for the Facebook login; its id must come back in the session beside the
        // store's user id.
        LoginManager.setTestAccount("fb-5001", "Alice Tan", "alice@mail.example", "https://cdn.example/covers/101.png");
        activity.findViewById(R.id.facebookLoginButton).performClick();

        Intent guide = nextStarted();
        UserSession session = sessionIn(guide);
        assertEquals("1001", session.userId);
        assertEquals("fb-5001", session.facebookId);
        assertNotNull(UserSession.load(activity, "1001"));
        // A file named after the Facebook id is expected in the app's files directory.
        assertTrue(new File(activity.getFilesDir(), "fb-5001").exists());
    }

    @Test
    public void googleSignInIsVerifiedByTheStore() {
        GoogleSignIn.setTestAccount("g-7001", "alice@mail.example", "Alice Tan");
        activity.findViewById(R.id.googleSignInButton).performClick();
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Answers the sign-in screen the button started with success, as if the user had picked
        // the canned account.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent());

        Intent guide = nextStarted();
        assertEquals("1001", sessionIn(guide).userId);
        assertNotNull(UserSession.load(activity, "1001"));
    }
}
