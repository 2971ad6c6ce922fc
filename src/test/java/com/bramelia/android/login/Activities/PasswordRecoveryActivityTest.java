package com.bramelia.android.login.Activities;

import static app.login.LoginTestSupport.until;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bramelia.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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
        until(activity::isFinishing);
    }
}
