package com.bramelia.android.profile;

import static app.login.LoginTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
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
        ProfileTestSupport.deleteDatabase();
    }

    @Test
    public void profileTabShowsTheServersProfileAndItsMenuLogsOut() {
        BooklistActivity home = HomeTestSupport.openHome("alice", "lantern42");
        ((BottomNavigationView) home.findViewById(ViewIds.bottomNavigation)).setSelectedItemId(ViewIds.navProfile);
        until(() -> "Alice Tan".contentEquals(((TextView) home.findViewById(R.id.userName)).getText()));
        assertEquals("22", ((TextView) home.findViewById(R.id.tertiaryCount)).getText().toString());
        // The photo's answer is stored too before the test goes on.
        ProfileViewModel profile = new ViewModelProvider((ProfileFragment) home.getSupportFragmentManager()
                .findFragmentById(ViewIds.fragmentContainer)).get(ProfileViewModel.class);
        until(() -> profile.getUserLiveData().getValue() != null);

        Toolbar toolbar = home.findViewById(Ids.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(Ids.action_logout, 0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> {
            for (Intent next; (next = shadowOf(home).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(LoginActivity.class.getName())) {
                    return true;
                }
            }
            return false;
        });
        assertTrue(UserSession.loadAll(home).isEmpty());
    }
}
