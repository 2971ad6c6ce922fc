/*
 * Tests the store tab, opened with navPromotions, which checks the user's login key with the store
 * before it shows its web page. One test makes the key invalid and expects a logout: the home
 * activity finishes, the login screen starts and the saved session is gone. The other two use
 * holdBackgroundTasks to hold the key check's AsyncTask back. A menu refresh or a tab change then
 * happens first, and the test releases the check afterwards and requires that nothing throws.
 */
package app.booklist.tabs;

import static app.login.LoginTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.bramelia.android.booklist.Activties.BooklistActivity;
import com.bramelia.android.login.Activities.LoginActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import app.booklist.HomeTestSupport;
import app.resources.ViewIds;
import session.UserSession;

@RunWith(RobolectricTestRunner.class)
public class StoreFragmentTest {

    @Test
    public void loginKeyTheStoreRefusesLogsOut() {
        BooklistActivity home = HomeTestSupport.openHome("bob", "harbour7");
        // Changing the key in the activity's session makes the store refuse it when the tab checks
        // it.
        home.loginInfo.loginKey = "no-such-key";
        ((BottomNavigationView) home.findViewById(ViewIds.bottomNavigation)).setSelectedItemId(ViewIds.navPromotions);

        // The logout finishes the home activity, so the test polls until it is finishing.
        until(home::isFinishing);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName().equals(LoginActivity.class.getName()));
        // UserSession.load returning null shows the stored session for this user was removed.
        assertNull(UserSession.load(home, home.loginInfo.userId));
    }

    @Test
    public void theWebMenuBeforeTheLoginKeyCheckAnswersIsNoCrash() {
        BooklistActivity home = HomeTestSupport.openHome("bob", "harbour7");
        // The executor must be replaced before the tab opens so that the key check's task is
        // captured, not run.
        List<Runnable> check = holdBackgroundTasks();
        ((BottomNavigationView) home.findViewById(ViewIds.bottomNavigation)).setSelectedItemId(ViewIds.navPromotions);
        // The store fragment is now attached, but its key check has not run yet.
        shadowOf(Looper.getMainLooper()).idle();

        ((Toolbar) home.findViewById(ViewIds.toolbar)).getMenu().performIdentifierAction(ViewIds.menuRefresh, 0);
        // Running the held tasks lets the check answer after the refresh. A non-null URL shows the
        // web view still got a page afterwards.
        check.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((WebView) home.findViewById(ViewIds.storeWebView)).getUrl());
    }

    @Test
    public void leavingTheStoreBeforeTheLoginKeyCheckAnswersIsNoCrash() {
        BooklistActivity home = HomeTestSupport.openHome("bob", "harbour7");
        List<Runnable> check = holdBackgroundTasks();
        BottomNavigationView navigation = home.findViewById(ViewIds.bottomNavigation);
        navigation.setSelectedItemId(ViewIds.navPromotions);
        shadowOf(Looper.getMainLooper()).idle();

        // Switching back to Books first means the check's answer arrives after the store fragment
        // has been replaced.
        navigation.setSelectedItemId(ViewIds.navBooks);
        shadowOf(Looper.getMainLooper()).idle();
        check.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        // The container must hold the Books tab's fragment after the late answer.
        assertEquals(BooklistHomeFragment.class,
                home.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer).getClass());
    }

    /** AsyncTasks started from now on wait in the returned list until the test runs them. */
    private static List<Runnable> holdBackgroundTasks() {
        List<Runnable> held = new ArrayList<>();
        // From here on, each AsyncTask's work goes to held::add, so it waits in the list until the
        // test runs it.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }
}
