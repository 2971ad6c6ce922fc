/*
 * Tests LoginHelper's two ways of ending a session: the positive button of the session-end dialog,
 * and completeLogin with a login key the store refuses. Both store a real session with
 * storeSession, then use untilLoginScreenStarted to poll until the LoginActivity intent is
 * started. Afterwards the stored session must be gone, and in the refused-key case the Firebase
 * user as well.
 */
package app.login;

import static app.login.LoginTestSupport.storeSession;
import static app.login.LoginTestSupport.until;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bramelia.android.login.Activities.LoginActivity;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import session.UserSession;
import testsupport.Store;

@RunWith(RobolectricTestRunner.class)
public class LoginHelperTest {
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        Store.ensureStarted();
        // Every test starts signed out of Firebase, so the final getCurrentUser check reflects
        // only this test's logout.
        FirebaseAuth.getInstance().signOut();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private void untilLoginScreenStarted() {
        until(() -> {
            // getNextStartedActivity takes started intents off the queue one at a time, so the
            // poll skips earlier starts until the login screen's intent comes up.
            Intent next = shadowOf(activity).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName());
        });
    }

    @Test
    public void sessionEndDialogClearsAccountsAndOpensLoginScreen() throws Exception {
        UserSession session = storeSession(activity, "bob", "harbour7");
        LoginHelper.showSessionEndDialog(activity);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        untilLoginScreenStarted();
        assertNull(UserSession.load(activity, session.userId));
    }

    @Test
    public void loginKeyTheStoreRefusesLogsOutToLoginScreen() throws Exception {
        UserSession session = storeSession(activity, "bob", "harbour7");
        // A key the store does not know makes completeLogin take its logout path instead of
        // opening the home screen.
        session.loginKey = "no-such-key";
        LoginHelper.completeLogin(activity, session, null, null);

        untilLoginScreenStarted();
        assertNull(UserSession.load(activity, session.userId));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }
}
