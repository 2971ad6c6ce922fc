/*
 * Checks the home screen's page switching. One test selects each bottom-navigation item in turn
 * and waits for the matching fragment in the container, also waiting for the store's web view to
 * get a URL. The other tests check that a redirect for a user without store access leaves the home
 * list and shows no dialog, and that a new intent opens the store only when it carries openStore.
 */
package com.bramelia.android.booklist.Activties;

import static app.login.LoginTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.content.Intent;

import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.booklist.HomeTestSupport;
import app.booklist.tabs.BooklistHomeFragment;
import app.booklist.tabs.BooklistTabsFragment;
import app.booklist.tabs.StoreFragment;
import app.booklist.tabs.SubscriptionFragment;
import app.resources.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class BooklistActivityTest {

    @Test
    public void bottomNavigationShowsEachPage() {
        BooklistActivity home = HomeTestSupport.openHome("bob", "harbour7");
        BottomNavigationView nav = home.findViewById(ViewIds.bottomNavigation);
        // The profile page: ProfileFragmentTest.
        int[] items = {ViewIds.navOptions, ViewIds.navPromotions, ViewIds.navHome, ViewIds.navBooks};
        // Matched by index with items, so item i must show pages[i]; for example navHome shows
        // SubscriptionFragment, and the last item leaves the home list shown.
        Class<?>[] pages = {BooklistTabsFragment.class, StoreFragment.class, SubscriptionFragment.class,
                BooklistHomeFragment.class};
        for (int i = 0; i < items.length; i++) {
            nav.setSelectedItemId(items[i]);
            Class<?> page = pages[i];
            // Fragment transactions run asynchronously, so each page is awaited before the next
            // item is selected.
            until(() -> page.isInstance(shown(home)));
            if (page == StoreFragment.class) {
                // The store page loads once its login-key check has answered.
                until(() -> ((WebView) home.findViewById(ViewIds.storeWebView)).getUrl() != null);
            }
        }
        assertEquals(BooklistHomeFragment.class, shown(home).getClass());
    }

    @Test
    public void withoutStoreAccessARedirectShowsTheHomeListAndNoStoreNotice() {
        // The redirect extras point at book 101 for a user whose sign-in has no store access.
        Intent intent = HomeTestSupport.homeIntent("dave", "reading-room")
                .putExtra("redirect_type", "book").putExtra("redirect_to", "101");
        BooklistActivity home = Robolectric.buildActivity(BooklistActivity.class, intent).setup().get();

        assertEquals(BooklistHomeFragment.class, shown(home).getClass());
        // No notice of the store either.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aNewIntentOpensTheStoreOnlyWhenItAsksForIt() {
        ActivityController<BooklistActivity> screen = Robolectric.buildActivity(BooklistActivity.class,
                HomeTestSupport.homeIntent("bob", "harbour7")).setup();

        // An intent without openStore keeps the home list; idling first lets any fragment change
        // run before the check.
        screen.newIntent(new Intent());
        shadowOf(getMainLooper()).idle();
        assertEquals(BooklistHomeFragment.class, shown(screen.get()).getClass());

        // openStore is passed as the string true.
        screen.newIntent(new Intent().putExtra("openStore", "true"));
        until(() -> shown(screen.get()) instanceof StoreFragment);
        // The store page loads once its login-key check has answered.
        until(() -> ((WebView) screen.get().findViewById(ViewIds.storeWebView)).getUrl() != null);
    }

    /**
     * The fragment currently in the container, or null when none is attached.
     */
    private static Fragment shown(BooklistActivity home) {
        return home.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer);
    }
}
