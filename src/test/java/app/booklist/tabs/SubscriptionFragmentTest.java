/*
 * Tests the subscription page of the home tab for a user without a subscription and a user with
 * one. The first user gets a promotion image loaded through Picasso while the web view stays
 * hidden. The second gets a web view whose URL carries the session's login key, with the promotion
 * image hidden. openLibraryTab switches the tab and polls until a SubscriptionFragment sits in the
 * container, because fragment transactions commit asynchronously.
 */
package app.booklist.tabs;

import static app.login.LoginTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.bramelia.android.booklist.Activties.BooklistActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.booklist.HomeTestSupport;
import app.resources.Strings;
import app.resources.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionFragmentTest {

    private static SubscriptionFragment openLibraryTab(BooklistActivity home) {
        ((BottomNavigationView) home.findViewById(ViewIds.bottomNavigation)).setSelectedItemId(ViewIds.navHome);
        until(() -> home.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer) instanceof SubscriptionFragment);
        return (SubscriptionFragment) home.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer);
    }

    @Test
    public void unsubscribedUserSeesThePromotion() {
        BooklistActivity home = HomeTestSupport.openHome("bob", "harbour7");
        SubscriptionFragment page = openLibraryTab(home);
        // promos stays null until the promotion answer arrives from the background request.
        until(() -> page.promos != null);

        assertEquals("https://images.example/promos/monsoon.png", page.promos.get(0).getImageUrl());
        assertEquals(View.VISIBLE, home.findViewById(ViewIds.subscriptionPromoImage).getVisibility());
        assertEquals(View.GONE, home.findViewById(ViewIds.subscriptionWebView).getVisibility());
        // The store replacement's picture, 60 by 30 (Picasso hands on its results after 200 ms of the clock).
        ImageView image = home.findViewById(ViewIds.subscriptionPromoImage);
        // Each round moves the looper's clock forward as well as idling it. A plain idle() would
        // not advance time, so Picasso's delayed delivery would never run.
        until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return image.getDrawable() != null;
        });
        // A width of 60 matches the store's picture, which shows the decoded bitmap itself was set
        // on the view.
        assertEquals(60, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // The page's web menu has no page to act on.
        assertFalse(((Toolbar) home.findViewById(ViewIds.toolbar)).getMenu().performIdentifierAction(ViewIds.menuRefresh, 0));
    }

    @Test
    public void subscribedUserSeesTheSignedSubscriptionPage() {
        BooklistActivity home = HomeTestSupport.openHome("alice", "lantern42");
        openLibraryTab(home);
        WebView web = home.findViewById(ViewIds.subscriptionWebView);

        String url = shadowOf(web).getLastLoadedUrl();
        // The URL must start with the store base plus "/loginapi/mobile/", the login key and "/",
        // and end with "/subscribe/page". The part between is not checked. The URL is passed as
        // the failure message.
        assertTrue(url, url.startsWith(home.getString(Strings.storeBaseUrl) + "/loginapi/mobile/" + home.loginInfo.loginKey + "/"));
        assertTrue(url, url.endsWith("/subscribe/page"));
        assertEquals(View.GONE, home.findViewById(ViewIds.subscriptionPromoImage).getVisibility());
    }
}
