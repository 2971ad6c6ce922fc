/*
 * Drives the profile tab inside the app's home screen, reached through the bottom navigation as a
 * user would. openProfileTab hands back the tab's ProfileViewModel, so tests can wait on the
 * profile the tab loaded. The tests cover the shown profile and logout, the single permission
 * request for camera and storage, and a picked photo that is uploaded and later read back. The
 * profile database is deleted before and after every test, so no stored profile carries from one
 * test to the next.
 */
package com.bramelia.android.profile;

import static app.login.LoginTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.bramelia.android.R;
import com.bramelia.android.booklist.Activties.BooklistActivity;
import com.bramelia.android.login.Activities.LoginActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import app.booklist.HomeTestSupport;
import app.resources.ViewIds;
import resources.Ids;
import session.UserSession;

/** The profile tab of the home screen, as the bottom navigation opens it. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    @Before
    @After
    public void resetDatabase() throws Exception {
        // Runs on both sides of each test, so even a failing test leaves no stored profile behind.
        ProfileTestSupport.deleteDatabase();
    }

    /** Opens the profile tab as the bottom navigation does; the tab's view model. */
    private static ProfileViewModel openProfileTab(BooklistActivity home) {
        ((BottomNavigationView) home.findViewById(ViewIds.bottomNavigation)).setSelectedItemId(ViewIds.navProfile);
        // Idling the main looper lets the fragment transaction for the chosen tab complete before
        // the fragment is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Scoping the provider to the fragment returns the same view model instance the fragment
        // itself uses.
        return new ViewModelProvider((ProfileFragment) home.getSupportFragmentManager()
                .findFragmentById(ViewIds.fragmentContainer)).get(ProfileViewModel.class);
    }

    @Test
    public void profileTabShowsTheServersProfileAndItsMenuLogsOut() {
        BooklistActivity home = HomeTestSupport.openHome("alice", "lantern42");
        ProfileViewModel profile = openProfileTab(home);
        // The displayed name and count come from the server's profile for this account.
        until(() -> "Alice Tan".contentEquals(((TextView) home.findViewById(R.id.userName)).getText()));
        assertEquals("22", ((TextView) home.findViewById(R.id.tertiaryCount)).getText().toString());
        // The photo's answer is stored too before the test goes on.
        until(() -> profile.getUserLiveData().getValue() != null);

        Toolbar toolbar = home.findViewById(Ids.toolbar);
        // performIdentifierAction returns true only when the logout item exists and was handled.
        assertTrue(toolbar.getMenu().performIdentifierAction(Ids.action_logout, 0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> {
            // Drains every recorded start, since other screens may have been started before the
            // login screen.
            for (Intent next; (next = shadowOf(home).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(LoginActivity.class.getName())) {
                    return true;
                }
            }
            return false;
        });
        // Logout leaves no saved session at all, for any account.
        assertTrue(UserSession.loadAll(home).isEmpty());
    }

    @Test
    public void theTabAsksForTheCameraAndStorageInOneRequest() {
        BooklistActivity home = HomeTestSupport.openHome("bob", "harbour7");
        openProfileTab(home);

        Intent request;
        do {
            // Earlier requests for a result are skipped until the permission request turns up.
            request = shadowOf(home).getNextStartedActivityForResult().intent;
        } while (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(request.getAction()));
        // All three permissions come in one request, in this order; comparing Arrays.toString
        // strings makes a failure print both lists.
        assertEquals(Arrays.toString(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}),
                Arrays.toString(request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
    }

    @Test
    public void aPickedPhotoIsUploadedAndComesBackFromUsersPhoto() throws Exception {
        BooklistActivity home = HomeTestSupport.openHome("bob", "harbour7");
        // The user allowed the camera and storage before (the tab asks for them otherwise).
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProfileViewModel profile = openProfileTab(home);
        // The first photo answer (the default avatar) is stored before a photo is picked.
        until(() -> profile.getUserLiveData().getValue() != null);
        home.findViewById(R.id.avatar).performClick();
        // The home screen may have started other screens for a result before (permission prompts).
        Intent chooser;
        do {
            chooser = shadowOf(home).getNextStartedActivityForResult().intent;
        } while (!Intent.ACTION_CHOOSER.equals(chooser.getAction()) && chooser.getComponent() != null);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        byte[] photo = "a picked photo".getBytes();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The picked image's content URI is backed by these bytes, so whatever the app uploads can
        // be compared with them.
        shadowOf(home.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(photo));
        // Returns the picked image to the chooser request, as the image picker would.
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        // The photo URL switches to one under /photos/ once the upload's answer is stored.
        until(() -> profile.getUserLiveData().getValue().getImageUrl().contains("/photos/"));

        // Deleting the profile data makes the reopened tab take its photo URL from the server
        // rather than from local storage.
        ProfileTestSupport.deleteDatabase();
        ProfileViewModel reopened = openProfileTab(home);
        // A different view model instance shows the tab was rebuilt rather than reused.
        assertNotSame(profile, reopened);
        until(() -> reopened.getUserLiveData().getValue() != null && reopened.getUserLiveData().getValue().getImageUrl().contains("/photos/"));
        // Downloads the photo from the returned URL; its bytes must equal the ones that were
        // picked.
        try (InputStream in = new URL(reopened.getUserLiveData().getValue().getImageUrl()).openStream()) {
            assertEquals(Arrays.toString(photo), Arrays.toString(in.readAllBytes()));
        }
    }
}
