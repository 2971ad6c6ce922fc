package com.bramelia.android.audio.Activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.bramelia.android.audio.Model.AudioBooks;
import com.bramelia.android.audio.Model.Sections;
import com.bramelia.android.reader.Activities.ReaderActivity;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import api.ApiClient;
import api.BookApi;
import app.util.HttpPostTask;
import app.util.PreferenceHelper;
import audiobook.data.AudioBookViewModel;
import model.Book;
import session.UserSession;
import testsupport.Store;

/**
 * The store replacement's audiobook (104, two chapters) as bob has it after the book download:
 * the Book-Key stored and the chapters in the audiobook store, fetched the way BookDownloadService
 * does (download link, then the section list) and stored afresh.
 */
public final class AudioBookFixture {
    public static final String BOOK_ID = "104";
    public final UserSession session;
    public final Book book;
    public final List<AudioBooks> chapters;

    private AudioBookFixture(UserSession session, Book book, List<AudioBooks> chapters) {
        this.session = session;
        this.book = book;
        this.chapters = chapters;
    }

    public static AudioBookFixture fetch(Application app) throws Exception {
        JSONObject login = new JSONObject(Store.login("bob", "harbour7"));
        UserSession session = new UserSession(login.getString("id"), null, "bob", null, null, login.getString("encrypt_key"),
                login.getString("login_key"), null, null, null, false, false, 0);
        JSONArray list = new JSONArray(HttpPostTask.sendHttpPost("https://apiv2.bookshelf.example/legacy/get_library_synopsis",
                "user_id=" + session.userId + "&login_key=" + session.loginKey, null).body);
        Book book = null;
        for (int i = 0; i < list.length(); i++) {
            if (BOOK_ID.equals(list.getJSONObject(i).getString("book_id"))) {
                book = new Book(app, session, list.getJSONObject(i));
            }
        }
        HttpPostTask.Response link = HttpPostTask.sendHttpPost("https://apiv2.ebookstore.example/legacy/book/download/",
                "username=bob&book_id=" + BOOK_ID + "&login_key=" + session.loginKey, "Book-Key");
        PreferenceHelper.putString(app, link.header, BOOK_ID, session.userId + BOOK_ID);
        List<AudioBooks> rows = new ArrayList<>();
        for (Sections s : ApiClient.getHostInstance().create(BookApi.class).getSectionList(link.body).execute().body().getSections()) {
            rows.add(new AudioBooks(BOOK_ID, s.getTitle(), s.getFiles().getRemotePath(), s.getFiles().getAudioPath(), 0, 0, null, 0, s.getDuration()));
        }
        AudioBookViewModel store = new AudioBookViewModel(app, session.username, BOOK_ID, session.loginKey, "abcdefghijklmnopqrstuvwxyz0123456789");
        store.deleteById(BOOK_ID); // the store outlives a test
        store.insertAll(rows);
        store.isAbsent(BOOK_ID); // waits for the insert, queued on the same executor
        return new AudioBookFixture(session, book, rows);
    }

    /** What the home screen's openBook hands the chapter list. */
    public Intent chapterListIntent(Application app) {
        return new Intent(app, AudioBookChapListActivity.class)
                .putExtra(ReaderActivity.EXTRA_USER_SESSION, new Gson().toJson(session))
                .putExtra(ReaderActivity.EXTRA_BOOK, new Gson().toJson(book));
    }

    /** Runs the main looper and the clock until the condition holds (background work posts back to it). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the list out so that its rows exist as views. */
    public static RecyclerView layOut(RecyclerView list) {
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list;
    }
}
