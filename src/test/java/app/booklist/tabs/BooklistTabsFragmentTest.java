/*
 * Tests the library page of the home screen: sorting by title from the toolbar menu, keeping one
 * tag's books with a filter entry, and how a reused row binds its subscription icon. Every test
 * starts from openLibrary, which signs in, switches to the library tab and waits until four rows
 * are laid out. The local titles reads the row titles of the shown RecyclerView. Polling with
 * until is needed because the list reloads asynchronously after each menu action.
 */
package app.booklist.tabs;

import static app.login.LoginTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.bramelia.android.booklist.Activties.BooklistActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.booklist.HomeTestSupport;
import app.resources.R;
import app.resources.ViewIds;
import booklist.BooklistAdapter;

@RunWith(RobolectricTestRunner.class)
public class BooklistTabsFragmentTest {

    @Test
    public void sortingByTitleReordersTheLibrary() {
        BooklistActivity home = openLibrary();
        // This is the order the library gives before any sort is chosen.
        assertEquals(List.of("The Lantern Keeper", "Tide Tables of Kuala Selangor", "Atlas of Small Islands",
                "Songs of the Monsoon"), titles(home));

        Toolbar toolbar = home.findViewById(ViewIds.toolbar);
        // This runs the sort entry as a tap on the menu item would, with no view of the menu
        // shown.
        toolbar.getMenu().performIdentifierAction(R.ViewIds.menuSortTitle, 0);
        // The list updates asynchronously, so the test polls until the new first title appears.
        until(() -> titles(home).get(0).equals("Atlas of Small Islands"));
        // The sort uses plain string order with no special handling of leading words. "Atlas"
        // comes before "Songs", and "The Lantern" comes before "Tide" because 'h' sorts before
        // 'i'.
        assertEquals(List.of("Atlas of Small Islands", "Songs of the Monsoon", "The Lantern Keeper",
                "Tide Tables of Kuala Selangor"), titles(home));

        // Opening a book starts its download, and the list is shown again in its sort.
        ((RecyclerView) home.findViewById(ViewIds.booklistRecyclerView)).getChildAt(0).findViewById(ViewIds.item_container).performClick();
        // Idling the main looper runs what the click posted, so the check sees the list after any
        // refresh the download causes.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Atlas of Small Islands", "Songs of the Monsoon", "The Lantern Keeper",
                "Tide Tables of Kuala Selangor"), titles(home));
    }

    @Test
    public void aTagFilterKeepsTheBooksOfItsTag() {
        BooklistActivity home = openLibrary();

        ((Toolbar) home.findViewById(ViewIds.toolbar)).getMenu().performIdentifierAction(R.ViewIds.menuFilter5, 0);
        // This filter entry keeps two of the four books, in their library order.
        until(() -> titles(home).size() == 2);
        assertEquals(List.of("The Lantern Keeper", "Atlas of Small Islands"), titles(home));
    }

    @Test
    public void aRowReusedForAnAudiobookShowsNoSubscriptionIcon() {
        BooklistActivity home = openLibrary();
        RecyclerView list = home.findViewById(ViewIds.booklistRecyclerView);
        BooklistAdapter adapter = (BooklistAdapter) list.getAdapter();
        // A holder taken straight from the adapter can be bound twice, as RecyclerView does when
        // it recycles a row for another position.
        BooklistAdapter.BooklistViewHolder row = adapter.onCreateViewHolder(list, 0);

        adapter.onBindViewHolder(row, 2); // Atlas of Small Islands, a subscription book
        assertEquals(View.VISIBLE, row.subscriptionIcon.getVisibility());
        // Binding position 3 into the holder just bound for position 2 checks that each bind sets
        // the icon's visibility afresh instead of keeping the earlier row's state.
        adapter.onBindViewHolder(row, 3); // Songs of the Monsoon, an audiobook
        assertEquals(View.GONE, row.subscriptionIcon.getVisibility());
    }

    /** Alice's home screen, showing her library's four books. */
    private static BooklistActivity openLibrary() {
        // This is the same sign-in as the home screen test, followed by the switch to the library
        // tab.
        BooklistActivity home = HomeTestSupport.openHome("alice", "lantern42");
        ((BottomNavigationView) home.findViewById(ViewIds.bottomNavigation)).setSelectedItemId(ViewIds.navOptions);
        until(() -> titles(home).size() == 4);
        return home;
    }

    /** The titles the shown page lists, top to bottom. */
    private static List<String> titles(BooklistActivity home) {
        // If the list view is not found, HomeTestSupport.titles gets null and returns an empty
        // list, so polling on size keeps waiting instead of failing.
        return HomeTestSupport.titles(home.findViewById(ViewIds.booklistRecyclerView));
    }
}
