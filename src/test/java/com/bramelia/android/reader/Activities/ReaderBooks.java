package com.bramelia.android.reader.Activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;

import org.json.JSONArray;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import app.login.LoginHelper;
import app.util.AppUtils;
import app.util.HttpPostTask;
import app.util.PreferenceHelper;
import model.Book;
import session.UserSession;
import testsupport.Store;

/** Gets a user's book from the store replacement the way the app does, and the reader's Intent. */
final class ReaderBooks {
    private ReaderBooks() {
    }

    /** Signs in through LoginHelper, as the login screen does. */
    static UserSession login(Context context, String username, String password) {
        Store.ensureStarted();
        AtomicReference<UserSession> session = new AtomicReference<>();
        LoginHelper.loginWithPassword(context, new LoginHelper.LoginListener() {
            public void showProgress() {
            }

            public void hideProgress() {
            }

            public void showError(int field, String message) {
                throw new AssertionError(message);
            }

            public void onLoginSuccess(UserSession userSession, String message) {
                session.set(userSession);
            }
        }, username, password, "test");
        waitFor(() -> session.get() != null);
        return session.get();
    }

    /** The book of the user's library list, downloaded and unpacked as the download service does. */
    static Book download(Context context, UserSession user, String bookId) throws Exception {
        JSONArray items = new JSONArray(HttpPostTask.sendHttpPost("https://apiv2.bookshelf.example/legacy/get_library_synopsis",
                "user_id=" + user.userId + "&login_key=" + user.loginKey + "&offset=0&maxrows=9999", null).body);
        for (int i = 0; i < items.length(); i++) {
            Book book = new Book(context, user, items.getJSONObject(i));
            if (book.getId().equals(bookId)) {
                HttpPostTask.Response link = HttpPostTask.sendHttpPost("https://apiv2.ebookstore.example/legacy/book/download/",
                        "username=" + user.username + "&book_id=" + bookId + "&login_key=" + user.loginKey, "Book-Key");
                File file = book.getFile();
                file.getParentFile().mkdirs();
                File packed = new File(file.getPath() + ".download");
                try (InputStream in = new URL(link.body).openStream()) {
                    Files.copy(in, packed.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                AppUtils.createTempCopy(packed.getPath(), file.getPath());
                PreferenceHelper.putString(context, link.header, book.getId(), user.userId + book.getId());
                return book;
            }
        }
        throw new AssertionError("no book " + bookId);
    }

    /** The extras the home screen's BookActions.openBook puts on the reader's Intent. */
    static Intent intent(Context context, Book book, UserSession user) {
        return new Intent(context, ReaderActivity.class)
                .putExtra(ReaderActivity.BOOK_EXTRA, new Gson().toJson(book))
                .putExtra(ReaderActivity.USER_EXTRA, new Gson().toJson(user))
                .putExtra(ReaderActivity.LOCKDOWN_EXTRA, false);
    }

    /** Runs the main looper until the condition holds (background work runs meanwhile). */
    static void waitFor(BooleanSupplier condition) {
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
