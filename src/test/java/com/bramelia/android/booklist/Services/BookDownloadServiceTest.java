/*
 * Drives book downloads end to end under Robolectric. A sign-in builds a bare host activity that
 * holds the app's screen extras, the app's own BookActions asks for a book, and the test hands the
 * service intent the host recorded to a BookDownloadService it builds itself. Each test then waits
 * on BookDownloadService.checkBookStatus or on the visible result until the service's work ends.
 * It then checks what was left on disk, in the audiobook store, in notifications or among the
 * saved sessions. The home and session fields are set only by signIn, so every test calls it
 * first.
 */
package com.bramelia.android.booklist.Services;

import static app.login.LoginTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.bramelia.android.booklist.Activties.BookIistInfoActivity;
import com.bramelia.android.login.Activities.LoginActivity;
import com.bramelia.android.reader.Activities.ReaderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

import app.booklist.BookActions;
import app.booklist.HomeTestSupport;
import app.login.LoginTestSupport;
import app.resources.Strings;
import app.resources.ViewIds;
import app.util.HttpPostTask;
import audiobook.data.AudioBookViewModel;
import model.Book;
import session.UserSession;

@RunWith(RobolectricTestRunner.class)
public class BookDownloadServiceTest {
    private AppCompatActivity home;
    private UserSession session;

    @Before
    public void setUp() {
        // Reports the external storage directory as having free and available blocks, so any
        // free-space query made against it gets a non-zero answer.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    /** Signs in through the app's login code; home then holds the extras the app gives its screens. */
    private void signIn(String username, String password) {
        Intent intent = HomeTestSupport.homeIntent(username, password);
        // The session is read back out of the same intent the host activity is built with, so both
        // describe one signed-in user.
        session = LoginTestSupport.sessionIn(intent);
        // A plain AppCompatActivity serves as host: the book code gets a context carrying these
        // extras, and Robolectric records every screen or service it starts.
        home = Robolectric.buildActivity(AppCompatActivity.class, intent).setup().get();
    }

    private Book book(String id) throws Exception {
        return HomeTestSupport.libraryBook(home, session, id);
    }

    /** Runs the download service that the book's screen started. */
    private void runService(Intent started) {
        // startCommand(0, 1) delivers the intent once, with no flags and start id 1. Robolectric
        // does not run a started service by itself, so this call is what makes the download
        // happen.
        Robolectric.buildService(BookDownloadService.class, started).create().startCommand(0, 1);
    }

    /** Gets the book as its screens do (BookActions.openBook) and waits for the download's end. */
    private int download(Book book) {
        // Opening a book that is not yet on disk makes the app start the download service, which
        // the next line picks up from the host.
        new BookActions(home, session, null).openBook(book, null);
        runService(shadowOf(home).getNextStartedService());
        // Status 1 is treated as still downloading and the wait ends on any other value. The tests
        // read 2 as a finished download and 0 as nothing kept.
        until(() -> BookDownloadService.checkBookStatus(home, session.userId, book.getId()) != 1);
        return BookDownloadService.checkBookStatus(home, session.userId, book.getId());
    }

    @Test
    public void aDownloadedEpubIsAFolderWithItsKeyAndOpensInItsReader() throws Exception {
        signIn("alice", "lantern42");
        Book book = book("101");
        new BookActions(home, session, null).openBookInfo(book, null);
        // The info screen is built from the intent that openBookInfo started, so it gets the same
        // book and session extras as it would in the app.
        BookIistInfoActivity info = Robolectric.buildActivity(BookIistInfoActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Button getBook = info.findViewById(ViewIds.getBookButton);

        getBook.performClick();
        runService(shadowOf(info).getNextStartedService());
        // The button's label switching to the downloaded text is the screen's own sign that the
        // service finished.
        until(() -> getBook.getText().toString().equals(info.getString(Strings.downloadedButtonText)));
        // An EPUB is kept unpacked: its META-INF/container.xml must exist as a file inside the
        // book's folder.
        assertTrue(new File(book.getFile(), "META-INF/container.xml").isFile());
        assertEquals("b101-7c3e9a51d2", book.getKey(home, session));

        // A second click on a book that is already downloaded opens it in the reader instead of
        // downloading again.
        getBook.performClick();
        assertEquals(ReaderActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAudiobooksSectionsAreStored() throws Exception {
        signIn("alice", "lantern42");
        Book book = book("104");

        assertEquals(2, download(book));
        // A fresh view model over the app's storage, with its other arguments null, is used only
        // to ask whether sections for this book id were saved.
        AudioBookViewModel store = new AudioBookViewModel(home.getApplication(), null, null, null, null);
        until(() -> {
            // The wait's condition cannot throw a checked exception, so a failing store query is
            // turned into an AssertionError that fails the test.
            try {
                return !store.isAbsent("104");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void aBookCancelledBeforeItsTurnIsNotDownloaded() throws Exception {
        signIn("alice", "lantern42");
        // A book no other test here downloads: the service keeps the id of the last book it handled.
        Book book = book("103");
        // The cancel is made before the service has even been started. The later run must then
        // skip this id: status 0 and no file on disk.
        BookDownloadService.cancelDownload(book.getId());

        assertEquals(0, download(book));
        assertFalse(book.getFile().exists());
    }

    @Test
    public void aKeyTheStoreNoLongerTakesShowsItsMessageAndLogsOut() throws Exception {
        signIn("bob", "harbour7");
        Book book = book("102");
        // Logging this session's key out at the store first makes the key stale before the
        // download asks for the book.
        HttpPostTask.sendHttpPost("https://api.ebookhub.example/index.php/api/logout", "login_key=" + session.loginKey, null);

        assertEquals(0, download(book));
        // The saved session disappearing is the first sign that the service logged the user out.
        until(() -> UserSession.load(home, session.userId) == null);
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under id 102, the same number as the book's id.
        assertEquals("Login key not active. Please login again.",
                shadowOf(shadowOf(notifications).getNotification(102)).getContentText().toString());
        // The service's own thread logs out and starts the login screen.
        until(() -> shadowOf(home.getApplication()).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(home.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
