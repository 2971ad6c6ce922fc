/*
 * Checks the book info screen and its review form for signed-in users. signIn builds a plain
 * activity carrying the home intent and reads the session from that same intent; BookActions then
 * starts screens from that activity, and the tests build them from the recorded intents. The tests
 * cover the book's details and reviews, a review sent through the form and shown after the info
 * screen gets its result, and the message shown when the store refuses a review.
 */
package com.bramelia.android.booklist.Activties;

import static app.login.LoginTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.booklist.BookActions;
import app.booklist.HomeTestSupport;
import app.login.LoginTestSupport;
import app.resources.ViewIds;
import model.Book;
import session.UserSession;

@RunWith(RobolectricTestRunner.class)
public class BookIistInfoActivityTest {
    /**
     * Only the context that BookActions starts screens from; it has no layout of its own.
     */
    private AppCompatActivity home;
    private UserSession session;

    /** Signs in through the app's login code; home then holds the extras the app gives its screens. */
    private void signIn(String username, String password) {
        Intent intent = HomeTestSupport.homeIntent(username, password);
        // The session is read from the same intent the activity gets, so both describe one
        // sign-in.
        session = LoginTestSupport.sessionIn(intent);
        home = Robolectric.buildActivity(AppCompatActivity.class, intent).setup().get();
    }

    private Book book(String id) throws Exception {
        // Must follow signIn, since it reads both home and session.
        return HomeTestSupport.libraryBook(home, session, id);
    }

    private BookIistInfoActivity openInfo(Book book) {
        new BookActions(home, session, null).openBookInfo(book, null);
        // Built from the intent BookActions recorded; the reviews adapter is set asynchronously,
        // so openInfo returns only once it exists.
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

    private ReviewActivity openReviewForm(ShadowActivity.IntentForResult request) {
        ReviewActivity review = Robolectric.buildActivity(ReviewActivity.class, request.intent).setup().get();
        // The form's title field is awaited before any field is filled in.
        until(() -> review.findViewById(ViewIds.reviewTitle) != null);
        return review;
    }

    /**
     * Fills the rating, title and comment, then fires the toolbar's submit action as a tap on the
     * menu item would.
     */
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
        assertEquals("English", text(info, ViewIds.bookSubject));
        assertEquals("A lighthouse keeper and the marigold tide.", text(info, ViewIds.bookSynopsis).trim());
        // Book 101 has one review of 5 stars, so the average shown is 5 and the count reads (1
        // Reviews).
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
        // Robolectric does not pass results between activities, so the test checks that the form
        // finished with RESULT_OK and then delivers that result to the info screen itself.
        until(review::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(review).getResultCode());
        shadowOf(info).receiveResult(request.intent, Activity.RESULT_OK, null);

        // After the reload the list holds the new review and the add button is hidden.
        until(() -> reviews(info).getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, info.findViewById(ViewIds.addReviewButton).getVisibility());
    }

    @Test
    public void aReviewTheStoreRefusesShowsTheFormsMessage() throws Exception {
        signIn("alice", "lantern42");
        new BookActions(home, session, null).openReview(book("102"), true, false);
        ReviewActivity review = openReviewForm(shadowOf(home).getNextStartedActivityForResult());

        // The title is a single space, which the form's message treats as empty.
        submit(review, 3, " ", "Blank title.");
        // The refusal arrives asynchronously, so the wait holds until an AlertDialog is the latest
        // dialog.
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Rating, Title and Comment cannot be empty.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
