/*
 * Tests BookListLoader and BeaconBookList against the test server. A first load caches the list,
 * and a later load from an unreachable address or with a refused login key falls back to that
 * cache. The listener writes each result into results; load starts a request, waits until an entry
 * arrives and returns the list, or null for an error. The tests also check filterByTags and
 * filterDownloaded on a loaded list.
 */
package app.booklist;

import static app.login.LoginTestSupport.sessionIn;
import static app.login.LoginTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import com.bramelia.android.booklist.Services.BookDownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.resources.R;
import model.Book;
import session.UserSession;

@RunWith(RobolectricTestRunner.class)
public class BookListLoaderTest {
    private AppCompatActivity activity;
    private UserSession session;
    /**
     * Holds what the listener reported, an error string or a book list. load clears it before each
     * request, so index 0 is always the latest answer.
     */
    private final List<Object> results = new ArrayList<>();

    private final BookListLoader.BookListListener listener = new BookListLoader.BookListListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onError(String error) {
            results.add(error);
        }

        @Override
        public void onLoaded(ArrayList<Book> bookList) {
            results.add(bookList);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        session = sessionIn(HomeTestSupport.homeIntent("alice", "lantern42"));
    }

    @SuppressWarnings("unchecked")
    private ArrayList<Book> load(BookListLoader loader) {
        results.clear();
        loader.startRequest();
        until(() -> !results.isEmpty());
        // An error string gives null, so a test can assert that no list came back and then read
        // the message from results.
        return results.get(0) instanceof ArrayList ? (ArrayList<Book>) results.get(0) : null;
    }

    @Test
    public void unreachableServerFallsBackToTheCachedList() {
        // The first load reaches the server and fills the cache with the account's four books.
        assertEquals(4, load(new BookListLoader(activity, session, listener)).size());

        BookListLoader offline = new BookListLoader(activity, session, listener);
        // Pointing url at an unreachable host makes the request fail, so the title can only come
        // from the cache written above.
        offline.url = "https://offline.example/legacy/get_library_synopsis";
        assertEquals("The Lantern Keeper", load(offline).get(0).getTitle());
    }

    @Test
    public void eachBeaconFallsBackToItsOwnCachedList() {
        String beacon = "2a51ad56-7592-47da-9171-d73c0d39a1d7-00097577975";
        // The cache is kept per beacon id; this beacon has one book.
        assertEquals(1, load(new BeaconBookList(activity, session, beacon, listener)).size());
        // A beacon of no books whose id differs only in its last four characters.
        assertEquals(0, load(new BeaconBookList(activity, session, beacon.replace("7975", "1234"), listener)).size());

        BeaconBookList offline = new BeaconBookList(activity, session, beacon, listener);
        offline.url = "https://offline.example/index.php/beacon/e_library";
        assertEquals("The Lantern Keeper", load(offline).get(0).getTitle());
    }

    @Test
    public void refusedLoginKeyReportsAnErrorAndKeepsTheCache() {
        load(new BookListLoader(activity, session, listener));
        // Changing the key after a successful load makes the server refuse the next request.
        session.loginKey = "no-such-key";

        assertEquals(null, load(new BookListLoader(activity, session, listener)));
        // The loader reports its invalid-response message instead of a list.
        assertEquals(activity.getString(R.Strings.invalidResponseMessage), results.get(0));
        // With no listener, fetchBooks still returns four books, so the refused load left the
        // cache as it was.
        assertEquals(4, new BookListLoader(activity, session, null).fetchBooks().size());
    }

    @Test
    public void aBookWithTwoMatchingTagsIsListedOnce() {
        // filterByTags keeps the books that carry any of the given tags, each once and in list
        // order.
        ArrayList<Book> books = load(new BookListLoader(activity, session, listener));

        // The Lantern Keeper is tagged 2 and 5, Atlas of Small Islands 5.
        assertEquals(List.of(books.get(0), books.get(2)), BookListLoader.filterByTags(books, "2", "5"));
    }

    @Test
    public void downloadedFilterKeepsBooksWhoseFileIsHere() throws Exception {
        ArrayList<Book> books = load(new BookListLoader(activity, session, listener));
        for (Book book : books.subList(0, 2)) {
            // The first two books are both marked downloaded, but only the second gets a file
            // below.
            BookDownloadService.updateBookState(activity, 2, session.userId, book.getId());
        }
        File file = books.get(1).getFile();
        file.getParentFile().mkdirs();
        // createNewFile returns true only when no file was there before. The second book's file is
        // new, and the first book has none.
        assertTrue(file.createNewFile());

        // Only the second book passes, since filterDownloaded needs both the recorded state and
        // the file.
        assertEquals(List.of(books.get(1)), BookListLoader.filterDownloaded(activity, books, session));
    }
}
