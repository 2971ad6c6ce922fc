/*
 * Checks that the Books tab lists the books opened from the library page, the most recent first
 * and each book once. It signs in through HomeTestSupport, switches tabs with the bottom
 * navigation, and polls with until because the lists fill from background work before rows exist.
 */
package app.booklist.tabs;

import static app.booklist.HomeTestSupport.titles;
import static app.login.LoginTestSupport.until;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bramelia.android.booklist.Activties.BooklistActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.booklist.HomeTestSupport;
import app.resources.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class BooklistHomeFragmentTest {

    @Test
    public void recentsListTheOpenedBooksTheLastFirst() {
        BooklistActivity home = HomeTestSupport.openHome("alice", "lantern42");
        BottomNavigationView navigation = home.findViewById(ViewIds.bottomNavigation);
        navigation.setSelectedItemId(ViewIds.navOptions);
        // Waiting for all four rows makes sure positions 0 to 2 exist as child views before they
        // are clicked.
        until(() -> titles(home.findViewById(ViewIds.booklistRecyclerView)).size() == 4);

        // The library lists The Lantern Keeper, Tide Tables of Kuala Selangor, Atlas of Small Islands, ...
        for (int position : new int[]{0, 1, 2, 0}) {
            // The list is looked up again on each pass instead of being held from before the first
            // click.
            RecyclerView list = home.findViewById(ViewIds.booklistRecyclerView);
            list.getChildAt(position).findViewById(ViewIds.item_container).performClick();
        }
        navigation.setSelectedItemId(ViewIds.navBooks);
        // The books were opened as The Lantern Keeper, Tide Tables, Atlas, then The Lantern Keeper
        // again. Listed newest first with the repeat kept once, that gives three rows: Lantern
        // Keeper, Atlas, Tide Tables.
        until(() -> titles(home.findViewById(ViewIds.bookGrid)).size() == 3);
        assertEquals(List.of("The Lantern Keeper", "Atlas of Small Islands", "Tide Tables of Kuala Selangor"),
                titles(home.findViewById(ViewIds.bookGrid)));
        // Once there are recents, the empty-recents placeholder must be hidden.
        assertEquals(View.GONE, home.findViewById(ViewIds.emptyRecentsView).getVisibility());
    }
}
