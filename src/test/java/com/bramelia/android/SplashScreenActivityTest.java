/*
 * Checks that starting the app with no stored session leads to the login screen with its username
 * and password fields. The launcher activity is found through the package manager from the MAIN
 * and LAUNCHER entry, and loaded by class name, so the test does not name the splash class.
 */
package com.bramelia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.bramelia.android.login.Activities.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    @Test
    public void launcherWithoutSessionOpensLoginScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits the resolution to this application's own activities.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcherClass = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);

        Activity splash = Robolectric.buildActivity(launcherClass, launch).setup().get();

        // During setup the splash activity has already started its next screen, and the shadow
        // records that intent.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen is built from the very intent the splash screen started it with.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertTrue(login.findViewById(R.id.username) instanceof AutoCompleteTextView);
        assertTrue(login.findViewById(R.id.password) instanceof EditText);
        // The password field must be shown from the start, not revealed in a later step.
        assertEquals(View.VISIBLE, login.findViewById(R.id.password).getVisibility());
    }
}
