/*
 * Checks that BookActions.openBook starts the screen that fits a downloaded book's format. Epub
 * opens ReaderActivity, with the book and the session passed as JSON extras. Pdf opens
 * ReadingPdfActivity and audio opens the chapter list. Each book counts as downloaded once its
 * file path exists and BookDownloadService has recorded state 2 for it.
 */
package app.booklist;

import static app.login.LoginTestSupport.sessionIn;
import static org.junit.Assert.assertEquals;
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
        // The session is read back from the same intent that starts the activity, so actions and
        // activity share one account.
        Intent home = HomeTestSupport.homeIntent("bob", "harbour7");
        session = sessionIn(home);
        activity = Robolectric.buildActivity(AppCompatActivity.class, home).setup().get();
        actions = new BookActions(activity, session, null);
    }

    /** A book of the format that is here: downloaded and its file in place. */
    private Book downloaded(String id, String format) throws Exception {
        Book book = new Book(activity, session, new JSONObject().put("book_id", id).put("format", format));
        // Creates the book's file path, as a directory, so openBook finds the book present.
        book.getFile().mkdirs();
        // Records state 2 for this user and book; the tests use 2 for a finished download.
        BookDownloadService.updateBookState(activity, 2, session.userId, id);
        return book;
    }

    private Intent opened(Book book) {
        actions.openBook(book, null);
        // Read from the activity's shadow. It is null if openBook started nothing.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void downloadedBookOpensInTheReaderOfItsFormat() throws Exception {
        Intent epub = opened(downloaded("101", "epub"));
        assertEquals(ReaderActivity.class.getName(), epub.getComponent().getClassName());
        // Both extras are Gson JSON, so they are decoded again and only their ids are compared.
        assertEquals("101", new Gson().fromJson(epub.getStringExtra(ReaderActivity.BOOK_EXTRA), Book.class).getId());
        assertEquals(session.userId, new Gson().fromJson(epub.getStringExtra(ReaderActivity.USER_EXTRA), UserSession.class).userId);

        assertEquals(ReadingPdfActivity.class.getName(), opened(downloaded("102", "pdf")).getComponent().getClassName());
        assertEquals(AudioBookChapListActivity.class.getName(), opened(downloaded("104", "audio")).getComponent().getClassName());
    }
}
