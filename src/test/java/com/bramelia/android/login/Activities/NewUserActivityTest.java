/*
 * Checks the sign-up screen against the test store: a new account, a duplicate email, validation
 * on the device, the keyboard's submit key, and an answer that arrives after the screen was
 * rebuilt. submit fills every field and fires the toolbar's sign-up action. signUp then waits for
 * the dialog that the request's answer brings up. Fresh emails carry System.nanoTime, so repeated
 * runs do not hit accounts the store already holds.
 */
package com.bramelia.android.login.Activities;

import static app.login.LoginTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.bramelia.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import testsupport.Store;

@RunWith(RobolectricTestRunner.class)
public class NewUserActivityTest {
    private NewUserActivity activity;

    @Before
    public void setUp() {
        Store.ensureStarted();
        activity = Robolectric.buildActivity(NewUserActivity.class).setup().get();
    }

    private void submit(String email, String confirmation) {
        ((EditText) activity.findViewById(R.id.fullName)).setText("Dina Lee");
        ((EditText) activity.findViewById(R.id.username)).setText("0123456789");
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText("secret1");
        ((EditText) activity.findViewById(R.id.confirmPassword)).setText(confirmation);
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.actionSignUp, 0);
    }

    private AlertDialog signUp(String email) {
        submit(email, "secret1");
        // Polls until the latest dialog is an AlertDialog, the kind the result dialog is.
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Reads a text view inside the dialog by id; the tests use it for the title and the message.
     */
    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void signUpShowsSuccessDialog() {
        // A timestamp in the address keeps it unregistered at the store on every run.
        String email = "dina" + System.nanoTime() + "@mail.example";
        AlertDialog dialog = signUp(email);

        assertEquals(activity.getString(R.string.signUpSuccess), text(dialog, R.id.alertTitle));
        assertEquals("Account created for " + email + ".", text(dialog, android.R.id.message));
    }

    @Test
    public void signUpShowsTheStoresError() {
        // An address the store already has, so the store answers with its own error text.
        AlertDialog dialog = signUp("alice@mail.example");

        assertEquals(activity.getString(R.string.signUpFailed), text(dialog, R.id.alertTitle));
        assertEquals("This email is already registered.", text(dialog, android.R.id.message));
    }

    @Test
    public void mismatchedConfirmationIsShownOnItsField() {
        // The mismatch is caught on the device, and the confirmation field gets the error.
        submit("dina@mail.example", "secret2");

        EditText confirmation = activity.findViewById(R.id.confirmPassword);
        assertEquals(activity.getString(R.string.passwordMismatch), confirmation.getError().toString());
    }

    @Test
    public void aSignUpAnsweredAfterTheScreenWasRecreatedShowsNoDialog() {
        // The request runs at once; its answer waits in the main thread's queue.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<NewUserActivity> controller = Robolectric.buildActivity(NewUserActivity.class).setup();
        activity = controller.get();
        submit("dina" + System.nanoTime() + "@mail.example", "secret1");
        // This is the progress dialog the submit opened. It still being latest after the queued
        // answer runs means no result dialog went to the recreated screen.
        Dialog progress = ShadowDialog.getLatestDialog();

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(progress, ShadowDialog.getLatestDialog());
    }

    @Test
    public void theKeyboardsSignUpKeySubmits() {
        EditText confirmation = activity.findViewById(R.id.confirmPassword);
        // The keyboard reports the action id that its labelled key was given.
        confirmation.onEditorAction(confirmation.getImeActionId());

        EditText password = activity.findViewById(R.id.password);
        // With every field empty, the submit's validation marks the password field as required,
        // which shows the key did submit.
        assertEquals(activity.getString(R.string.fieldRequired), String.valueOf(password.getError()));
    }
}
