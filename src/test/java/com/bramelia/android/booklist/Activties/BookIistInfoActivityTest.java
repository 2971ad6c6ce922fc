package com.bramelia.android.booklist.Activties;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import app.booklist.BookActions;
import app.login.LoginHelper;
import app.resources.ViewIds;
import app.util.HttpPostTask;
import model.Book;
import session.UserSession;
import testsupport.Store;

@RunWith(RobolectricTestRunner.class)
public class BookIistInfoActivityTest {
    private AppCompatActivity home;
    private UserSession session;

    @Before
    public void setUp() {
        Store.ensureStarted();
    }

    /** Signs in through the app's login code; home then holds the extras the app gives its screens. */
    private void signIn(String username, String password) {
        AppCompatActivity start = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LoginHelper.loginWithPassword(start, new LoginHelper.LoginListener() {
            public void showProgress() {
            }

            public void hideProgress() {
            }

            public void showError(int field, String message) {
                throw new AssertionError(message);
            }

            public void onLoginSuccess(UserSession userSession, String message) {
                LoginHelper.completeLogin(start, userSession, null, null);
                session = userSession;
            }
        }, username, password, "test");
        until(() -> session != null);
        home = Robolectric.buildActivity(AppCompatActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
    }

    /** The book as the user's library list (get_library_synopsis) gives it. */
    private Book book(String id) throws Exception {
        JSONArray items = new JSONArray(HttpPostTask.sendHttpPost("https://apiv2.bookshelf.example/legacy/get_library_synopsis",
                "user_id=" + session.userId + "&login_key=" + session.loginKey + "&offset=0&maxrows=9999", null).body);
        for (int i = 0; ; i++) {
            if (items.getJSONObject(i).getString("book_id").equals(id)) {
                return new Book(home, session, items.getJSONObject(i));
            }
        }
    }

    private BookIistInfoActivity openInfo(Book book) {
        new BookActions(home, session, null).openBookInfo(book, null);
        BookIistInfoActivity info = Robolectric.buildActivity(BookIistInfoActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        until(() -> reviews(info).getAdapter() != null);
        return info;
    }

    private static RecyclerView reviews(Activity activity) {
        return activity.findViewById(ViewIds.reviewList);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void until(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out waiting");
        }
    }

    private ReviewActivity openReviewForm(ShadowActivity.IntentForResult request) {
        ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class, request.intent).setup().get();
        until(() -> review.findViewById(ViewIds.reviewTitle) != null);
        return review;
    }

    private static void submit(ReviewActivity review, float rating, String title, String comment) {
        ((RatingBar) review.findViewById(ViewIds.reviewRating)).setRating(rating);
        ((TextView) review.findViewById(ViewIds.reviewTitle)).setText(title);
        ((TextView) review.findViewById(ViewIds.reviewComment)).setText(comment);
        ((Toolbar) review.findViewById(ViewIds.toolbar)).getMenu().performIdentifierAction(ViewIds.actionSubmit, 0);
    }

    @Test
    public void showsTheBookAndItsReviews() throws Exception {
        signIn("alice", "lantern42");
        BookIistInfoActivity info = openInfo(book("101"));

        assertEquals("The Lantern Keeper", text(info, ViewIds.bookTitle));
        assertEquals("A lighthouse keeper and the marigold tide.", text(info, ViewIds.bookSynopsis).trim());
        assertEquals(1, reviews(info).getAdapter().getItemCount());
        assertEquals(5f, ((RatingBar) info.findViewById(ViewIds.ratingBar)).getRating(), 0f);
        assertEquals("(1 Reviews)", text(info, ViewIds.reviewCount));
    }

    @Test
    public void aSentReviewAppearsOnReload() throws Exception {
        signIn("bob", "harbour7");
        BookIistInfoActivity info = openInfo(book("104"));
        info.findViewById(ViewIds.addReviewButton).performClick();
        ShadowActivity.IntentForResult request = shadowOf(info).getNextStartedActivityForResult();
        ReviewActivity review = openReviewForm(request);

        submit(review, 4, "Calm", "Good for rainy days.");
        until(review::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(review).getResultCode());
        shadowOf(info).receiveResult(request.intent, Activity.RESULT_OK, null);

        until(() -> reviews(info).getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, info.findViewById(ViewIds.addReviewButton).getVisibility());
    }

    @Test
    public void aRefusedReviewShowsTheServersMessage() throws Exception {
        signIn("alice", "lantern42");
        new BookActions(home, session, null).openReview(book("102"), true, false);
        ReviewActivity review = openReviewForm(shadowOf(home).getNextStartedActivityForResult());

        submit(review, 3, " ", "Blank title.");
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("A rating of 1 to 5 stars, a title and a comment are needed.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
