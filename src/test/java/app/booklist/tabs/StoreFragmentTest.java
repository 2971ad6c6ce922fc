package app.booklist.tabs;

import static app.login.LoginTestSupport.until;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bramelia.android.booklist.Activties.BooklistActivity;
import com.bramelia.android.login.Activities.LoginActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.booklist.HomeTestSupport;
import app.resources.ViewIds;
import session.UserSession;

@RunWith(RobolectricTestRunner.class)
public class StoreFragmentTest {

    @Test
    public void loginKeyTheStoreRefusesLogsOut() {
        BooklistActivity home = HomeTestSupport.openHome("bob", "harbour7");
        home.loginInfo.loginKey = "no-such-key";
        ((BottomNavigationView) home.findViewById(ViewIds.bottomNavigation)).setSelectedItemId(ViewIds.navPromotions);

        until(home::isFinishing);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName().equals(LoginActivity.class.getName()));
        assertNull(UserSession.load(home, home.loginInfo.userId));
    }
}
