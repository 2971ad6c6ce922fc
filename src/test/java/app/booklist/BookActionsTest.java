package app.booklist;

import static app.login.LoginTestSupport.sessionIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.bramelia.android.audio.Activity.AudioBookChapListActivity;
import com.bramelia.android.booklist.Services.BookDownloadService;
import com.bramelia.android.reader.Activities.ReaderActivity;
import com.bramelia.android.reader.Activities.ReadingPdfActivity;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import model.Book;
import session.UserSession;

@RunWith(RobolectricTestRunner.class)
public class BookActionsTest {
    private AppCompatActivity activity;
    private UserSession session;
    private BookActions actions;

    @Before
    public void setUp() {
        Intent home = HomeTestSupport.homeIntent("bob", "harbour7");
        session = sessionIn(home);
        activity = Robolectric.buildActivity(AppCompatActivity.class, home).setup().get();
        actions = new BookActions(activity, session, null);
    }

    private Book book(String id, String format, boolean downloaded) throws Exception {
        Book book = new Book(activity, session, new JSONObject().put("book_id", id).put("format", format));
        if (downloaded) {
            book.getFile().mkdirs();
            BookDownloadService.updateBookState(activity, 2, session.userId, id);
        }
        return book;
    }

    private Intent opened(Book book) {
        actions.openBook(book, null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void downloadedBookOpensInTheReaderOfItsFormat() throws Exception {
        Intent epub = opened(book("101", "epub", true));
        assertEquals(ReaderActivity.class.getName(), epub.getComponent().getClassName());
        assertEquals("101", new Gson().fromJson(epub.getStringExtra(ReaderActivity.BOOK_EXTRA), Book.class).getId());
        assertEquals(session.userId, new Gson().fromJson(epub.getStringExtra(ReaderActivity.USER_EXTRA), UserSession.class).userId);

        assertEquals(ReadingPdfActivity.class.getName(), opened(book("102", "pdf", true)).getComponent().getClassName());
        assertEquals(AudioBookChapListActivity.class.getName(), opened(book("104", "audio", true)).getComponent().getClassName());
    }

    @Test
    public void bookNotHereStartsItsDownloadWithTheSession() throws Exception {
        actions.openBook(book("103", "pdf", false), null);

        Intent download = shadowOf(activity).getNextStartedService();
        assertEquals(BookDownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals("103", new Gson().fromJson(download.getStringExtra("TAG_BOOK"), Book.class).getId());
        assertNotNull(sessionIn(download));
    }
}
