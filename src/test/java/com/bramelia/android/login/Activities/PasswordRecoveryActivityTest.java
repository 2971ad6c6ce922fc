/*
 * Tests the password recovery screen. A submitted username brings the store's status and message
 * into a dialog, and dismissing it closes the screen. A screen destroyed while the request runs
 * gets no dialog from the late answer. Both tests start the test store before building the screen.
 */
package com.bramelia.android.login.Activities;

import static app.login.LoginTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bramelia.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import testsupport.Store;

@RunWith(RobolectricTestRunner.class)
public class PasswordRecoveryActivityTest {

    @Test
    public void recoveryShowsTheStoresStatusAndMessage() {
        Store.ensureStarted();
        PasswordRecoveryActivity activity = Robolectric.buildActivity(PasswordRecoveryActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.recoveryEmail)).setText("alice");
        activity.findViewById(R.id.recoverySubmit).performClick();

        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("success", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("A link to reset your password was sent to alice@mail.example.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();
        // Dismissing the result dialog finishes the screen; this is polled in case finishing
        // happens after dismiss returns.
        until(activity::isFinishing);
    }

    @Test
    public void leavingWhileTheRequestRunsLeavesNoDialog() {
        Store.ensureStarted();
        // The request runs at once; its answer waits in the main thread's queue.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ActivityController<PasswordRecoveryActivity> controller = Robolectric.buildActivity(PasswordRecoveryActivity.class).setup();
        ((EditText) controller.get().findViewById(R.id.recoveryEmail)).setText("alice");
        controller.get().findViewById(R.id.recoverySubmit).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();

        // Tears the screen down before the queued answer is handled; the progress dialog must
        // close with it.
        controller.pause().stop().destroy();
        assertFalse(progress.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        // After the answer runs, the progress dialog is still the latest, so nothing new was shown
        // for the destroyed screen.
        assertSame(progress, ShadowDialog.getLatestDialog());
    }
}
