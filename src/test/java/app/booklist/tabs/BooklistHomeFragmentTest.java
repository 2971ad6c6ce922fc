package app.booklist.tabs;

import static app.login.LoginTestSupport.until;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramelia.android.booklist.Activties.BooklistActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.booklist.HomeTestSupport;
import app.resources.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class BooklistHomeFragmentTest {

    @Test
    public void recentsListTheUsersBooksFromTheServer() {
        BooklistActivity home = HomeTestSupport.openHome("alice", "lantern42");
        RecyclerView grid = home.findViewById(ViewIds.bookGrid);
        until(() -> grid.getChildCount() == 4);

        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(ViewIds.title_text)).getText().toString());
        }
        assertEquals(List.of("The Lantern Keeper", "Tide Tables of Kuala Selangor", "Atlas of Small Islands",
                "Songs of the Monsoon"), titles);
        assertEquals(View.GONE, home.findViewById(ViewIds.emptyRecentsView).getVisibility());
    }
}
