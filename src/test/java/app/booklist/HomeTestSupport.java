package app.booklist;

import static app.login.LoginTestSupport.until;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bramelia.android.booklist.Activties.BooklistActivity;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONArray;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import app.login.LoginHelper;
import app.resources.ViewIds;
import app.util.HttpPostTask;
import app.util.PreferenceHelper;
import model.Book;
import session.UserSession;
import testsupport.Store;

/** Signs in as the app does and opens the home screen that the login starts. */
public final class HomeTestSupport {

    /** The Intent LoginHelper starts the home screen with, after a password login to the store replacement. */
    public static Intent homeIntent(String username, String password) {
        Store.ensureStarted();
        // Robolectric does not create the manifest's content providers; Picasso takes its context from this one.
        Robolectric.setupContentProvider(PicassoProvider.class);
        AppCompatActivity login = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        UserSession[] session = new UserSession[1];
        LoginHelper.loginWithPassword(login, new LoginHelper.LoginListener() {
            @Override
            public void showProgress() {
            }

            @Override
            public void hideProgress() {
            }

            @Override
            public void showError(int field, String message) {
                throw new AssertionError(message);
            }

            @Override
            public void onLoginSuccess(UserSession userSession, String message) {
                session[0] = userSession;
            }
        }, username, password, "test");
        until(() -> session[0] != null);
        // A returning user: the guide pages were seen before.
        PreferenceHelper.putBoolean(login, true, "guideClicked", session[0].userId);
        LoginHelper.completeLogin(login, session[0], null, null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** The home screen of the user, once its book list has loaded. */
    public static BooklistActivity openHome(String username, String password) {
        BooklistActivity home = Robolectric.buildActivity(BooklistActivity.class, homeIntent(username, password)).setup().get();
        until(() -> home.booklistItems != null);
        return home;
    }

    /** The titles a book list shows, top to bottom. */
    public static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(ViewIds.title_text)).getText().toString());
        }
        return titles;
    }

    /** The book as the user's library list (get_library_synopsis) gives it. */
    public static Book libraryBook(Context context, UserSession session, String id) throws Exception {
        JSONArray items = new JSONArray(HttpPostTask.sendHttpPost("https://apiv2.bookshelf.example/legacy/get_library_synopsis",
                "user_id=" + session.userId + "&login_key=" + session.loginKey + "&offset=0&maxrows=9999", null).body);
        for (int i = 0; ; i++) {
            if (items.getJSONObject(i).getString("book_id").equals(id)) {
                return new Book(context, session, items.getJSONObject(i));
            }
        }
    }
}
