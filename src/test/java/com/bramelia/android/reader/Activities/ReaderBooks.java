package com.bramelia.android.reader.Activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.bramelia.android.booklist.Services.BookDownloadService;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.booklist.BookActions;
import app.booklist.HomeTestSupport;
import app.login.LoginTestSupport;
import app.util.HttpPostTask;
import model.Book;
import session.UserSession;

/** Gets a user's book from the store replacement the way the app does, and the reader it opens in. */
public final class ReaderBooks {
    private ReaderBooks() {
    }

    /**
     * Signs in and taps the book of the library list on the home screen (BookActions.openBook): the
     * download service it starts is run here; once the book is downloaded, a second tap starts the
     * book's reader with the Intent returned.
     */
    public static Intent openBook(String username, String password, String bookId) throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        Intent homeIntent = HomeTestSupport.homeIntent(username, password);
        UserSession user = LoginTestSupport.sessionIn(homeIntent);
        AppCompatActivity home = Robolectric.buildActivity(AppCompatActivity.class, homeIntent).setup().get();
        JSONArray items = new JSONArray(HttpPostTask.sendHttpPost("https://apiv2.bookshelf.example/legacy/get_library_synopsis",
                "user_id=" + user.userId + "&login_key=" + user.loginKey + "&offset=0&maxrows=9999", null).body);
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("book_id").equals(bookId)) {
                Book book = new Book(home, user, items.getJSONObject(i));
                BookActions actions = new BookActions(home, user, null);
                actions.openBook(book, null);
                Robolectric.buildService(BookDownloadService.class, shadowOf(home).getNextStartedService()).create().startCommand(0, 1);
                waitFor(() -> BookDownloadService.checkBookStatus(home, user.userId, bookId) != 1);
                actions.openBook(book, null);
                Intent reader = shadowOf(home).getNextStartedActivity();
                if (reader == null) {
                    throw new AssertionError("book " + bookId + " was not downloaded");
                }
                return reader;
            }
        }
        throw new AssertionError("no book " + bookId);
    }

    /** The book an Intent of openBook carries. */
    public static Book book(Intent intent) {
        return new Gson().fromJson(intent.getStringExtra(ReaderActivity.BOOK_EXTRA), Book.class);
    }

    /** The session an Intent of openBook carries. */
    public static UserSession user(Intent intent) {
        return new Gson().fromJson(intent.getStringExtra(ReaderActivity.USER_EXTRA), UserSession.class);
    }

    /** Runs the main looper until the condition holds (background work runs meanwhile). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the main looper's clock run on, e.g. past the reader's delayed start. */
    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
