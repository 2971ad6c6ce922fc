/*
 * Shows the detail screen for one book, which arrives as JSON in the launching intent, with its
 * cover, details, download controls and reviews. onCreate decodes the book and session, binds the
 * fixed fields, and creates a BookActions presenter whose completion callback refreshes the
 * download controls. It then refreshes those controls and starts a review load. While the screen
 * is resumed, any broadcast on the download service action re-evaluates the controls. A beacon
 * UUID extra switches the screen into a beacon mode that hides the menu and turns the main button
 * into beacon registration, and a successful return from the review screen reloads reviews and
 * scrolls to them.
 */
package com.bramelia.android.booklist.Activties;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import booklist.ReviewAdapter;
import app.booklist.BookActions;
import app.booklist.BookListLoader;
import app.booklist.ReviewManager;
import model.Book;
import model.Review;
import app.resources.Colors;
import app.resources.LayoutRes;
import app.resources.Strings;
import app.resources.ViewIds;
import session.UserSession;
import app.util.DialogHelper;

import com.bramelia.android.booklist.Services.BookDownloadService;
import com.bramelia.android.common.Views.CoverImageView;
import com.google.gson.Gson;

import java.util.ArrayList;

public class BookIistInfoActivity extends AppCompatActivity {

    /**
     * The book shown, decoded once in onCreate; every binder and every presenter call reads it.
     */
    private Book bookItem;
    private UserSession session;
    private BookActions presenter;
    /**
     * Null when the intent has no BEACON_TAG_UUID extra; any non-null value puts the screen in
     * beacon mode for button text, menu visibility and the getBook action.
     */
    private String beaconUuid;

    /**
     * Fetches reviews through ReviewManager and fills the list, rating and count from the
     * callback. goToReview selects the loud mode, with a blocking dialog, an error toast and a
     * scroll to the list. In the quiet mode the dialog is never shown and errors are dropped
     * without any message.
     */
    private void loadReviews(boolean goToReview) {
        ReviewManager reviewManager = new ReviewManager(this,session,bookItem);
        // The dialog is built on every call but shown only in goToReview mode; making it
        // non-cancelable keeps the user from dismissing it before the callback does.
        ProgressDialog progressDialog = DialogHelper.createProgressDialog(this, "Loading...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        reviewManager.setCallback(new ReviewManager.ReviewCallback() {
            @Override
            public void onReviews(ArrayList<Review> reviews, int totalReviews, float averageRating, boolean reviewed) {

                showReviews(reviews);

                RatingBar ratingBar = findViewById(ViewIds.ratingBar);
                TextView reviewCountView = findViewById(ViewIds.reviewCount);

                ratingBar.setVisibility(View.VISIBLE);
                reviewCountView.setVisibility(View.VISIBLE);

                // The add-review button is hidden once the callback reports that this user has
                // already reviewed the book.
                findViewById(ViewIds.addReviewButton).setVisibility(reviewed ? View.GONE : View.VISIBLE);

                // Rating and count are only written when at least one review came back, so with an
                // empty list both views are made visible but keep their layout defaults. For
                // example, 3 reviews averaging 4.5 give a 4.5 rating and the text "(3 Reviews)".
                if (reviews.size() > 0) {
                    ratingBar.setRating(averageRating);
                    reviewCountView.setText("(" + totalReviews + " Reviews)");
                }

                if (goToReview) {
                    progressDialog.dismiss();
                    // The scroll is posted 100 ms later so the list position is read after the new
                    // adapter has been set. It then targets 100 px below the list's top edge
                    // within the scroll view.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            NestedScrollView nestedScrollView =
                                    findViewById(ViewIds.scrollView);
                            nestedScrollView.smoothScrollTo(0, (int)
                                    findViewById(ViewIds.reviewList).getY() + 100);
                        }
                    }, 100);
                }

            }

            @Override
            public void onError(String errorMessage) {
                if (goToReview) {
                    progressDialog.dismiss();
                    Toast.makeText(BookIistInfoActivity.this,
                            errorMessage, Toast.LENGTH_LONG).show();
                }
            }
        });

        // The dialog is shown before the fetch starts, so it is already up when either callback
        // dismisses it.
        if (goToReview) {
            progressDialog.show();
        }

        reviewManager.fetchReviews();
    }

    /**
     * Sets the download controls by precedence: beacon mode first, then the TAG_NOMODIFY extra,
     * then the status the download service reports for this user and book.
     */
    private void updateButtons(UserSession session) {

        ProgressBar progressBar = findViewById(ViewIds.downloadProgress);
        ImageView completeImageView = findViewById(ViewIds.downloadStatus);
        Button downloadButton = findViewById(ViewIds.getBookButton);

        // Beacon mode returns before any status check, so download progress is never shown in that
        // mode.
        if (this.beaconUuid != null) {
            progressBar.setVisibility(View.GONE);
            completeImageView.setVisibility(View.GONE);
            downloadButton.setText(Strings.beaconButtonText);
            return;
        }
        Bundle bundle = this.getIntent().getExtras();
        // A true TAG_NOMODIFY hides all three controls, so the book cannot be fetched from this
        // screen.
        boolean noModify = bundle.getBoolean("TAG_NOMODIFY", false);
        if (noModify) {
            progressBar.setVisibility(View.GONE);
            completeImageView.setVisibility(View.GONE);
            downloadButton.setVisibility(View.GONE);
            return;
        }

        // any other status leaves the button as it is
        int statusCode = BookDownloadService.checkBookStatus(this, session.userId, bookItem.getId());
        // Status 0 shows only the plain download label, 1 shows the progress bar and downloading
        // icon, and 2 shows the downloaded icon without progress.
        switch (statusCode) {
            case 0:
                progressBar.setVisibility(View.GONE);
                completeImageView.setVisibility(View.GONE);
                downloadButton.setText(Strings.downloadButtonText);
                break;
            case 1:
                progressBar.setVisibility(View.VISIBLE);
                completeImageView.setImageResource(Colors.downloadingIcon);
                completeImageView.setVisibility(View.VISIBLE);
                downloadButton.setText(Strings.downloadingButtonText);
                break;
            case 2:
                completeImageView.setImageResource(Colors.downloadedIcon);
                completeImageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                downloadButton.setText(Strings.downloadedButtonText);
                break;
        }

    }

    /**
     * Fills the static views once from bookItem. It runs before the presenter is created, which is
     * fine because the menu listener reads presenter only when clicked, after onCreate has
     * assigned it.
     */
    private void bindBookDetails() {

        CoverImageView coverImageView = findViewById(ViewIds.bookCover);
        coverImageView.loadCover(bookItem, null,CoverImageView.STYLE_INFO);

        ImageView moreImageView = findViewById(ViewIds.moreButton);
        // In beacon mode the menu button is hidden, though its click listener is still attached
        // below.
        if (this.beaconUuid != null) {
            moreImageView.setVisibility(View.GONE);
        }
        moreImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.buildBookMenu(view, bookItem, true);
            }
        });

        TextView titleTextView = findViewById(ViewIds.bookTitle);
        titleTextView.setText(bookItem.getTitle());

        TextView userTextView = findViewById(ViewIds.bookUser);
        userTextView.setText(bookItem.getUser());

        TextView yearTextView = findViewById(ViewIds.bookYear);
        yearTextView.setText(bookItem.getYear());

        TextView codeTextView = findViewById(ViewIds.bookCode);
        codeTextView.setText(bookItem.getCode());

        TextView publisherTextView = findViewById(ViewIds.bookPublisher);
        publisherTextView.setText(bookItem.getPublisher());

        TextView subjectTextView = findViewById(ViewIds.bookSubject);
        // The subject value is shown through BookListLoader.lookupLabel rather than as stored.
        subjectTextView.setText(BookListLoader.lookupLabel(this, bookItem.getSubject()));

        TextView synopsisTextView = findViewById(ViewIds.bookSynopsis);
        String synopsis = bookItem.getSynopsis();
        // Html.fromHtml turns the synopsis markup into plain text, and an empty synopsis shows a
        // fixed placeholder instead.
        String plainText = Html.fromHtml(synopsis).toString();
        synopsisTextView.setText(synopsis.isEmpty() ? "No synopsis available." : plainText);

    }

    /**
     * Builds a new layout manager and adapter on each call, so a reload replaces the whole list
     * rather than updating it.
     */
    private void showReviews(ArrayList<Review> reviews) {

        RecyclerView reviewList = findViewById(ViewIds.reviewList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                RecyclerView.VERTICAL, false);
        layoutManager.setItemPrefetchEnabled(true);
        reviewList.setLayoutManager(layoutManager);

        ReviewAdapter reviewAdapter = new ReviewAdapter(reviews, session);
        reviewList.setAdapter(reviewAdapter);

    }

    /**
     * Click handler that opens the review screen through the presenter; the View argument is
     * unused.
     */
    public void addReview(View view) {
        presenter.openReview(bookItem, true, false);
    }

    /**
     * In beacon mode the button registers the beacon for this book; otherwise it opens the book,
     * passing the cover view to the presenter.
     */
    public void getBook(View view) {
        CoverImageView coverImageView = findViewById(ViewIds.bookCover);
        if (beaconUuid != null) {
            presenter.registerBeacon(bookItem, beaconUuid);
        } else {
            presenter.openBook(bookItem, coverImageView);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // reload the reviews and scroll to them
        if (requestCode == BookActions.REVIEW_REQUEST && resultCode == RESULT_OK) {
            // Only a successful result of the review screen reloads. The reload uses the
            // scrolling mode.
            loadReviews(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityBookInfo);
        // Forces the app-wide default night mode to off, not only for this screen.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        Bundle extras = getIntent().getExtras();
        Gson gson = new Gson();
        bookItem = gson.fromJson(extras.getString("BOOKLIST_TAG_BOOKLIST_ITEM"),
                Book.class);
        session = gson.fromJson(extras.getString("https://apiv2.e-sentral.com/legacy/login"), UserSession.class);
        // A missing extra leaves beaconUuid null, which selects normal mode.
        beaconUuid = getIntent().getExtras().getString("BEACON_TAG_UUID");

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(getString(Strings.bookInfoTitle));
        toolbar.setNavigationIcon(Colors.backIcon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        bindBookDetails();

        // Every completed presenter action re-reads the download status, so the buttons follow
        // downloads started from this screen.
        BookActions.Callback callback = new BookActions.Callback() {
            @Override
            public void onComplete() {
                updateButtons(session);
            }
        };
        presenter = new BookActions(this, session, callback);

        updateButtons(session);
        // With TAG_GOTOREVIEW absent, the first load runs in the quiet mode.
        loadReviews(getIntent().getExtras().getBoolean("TAG_GOTOREVIEW", false));

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is only active while the screen
        // is in front.
        unregisterReceiver(updateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within the app.
        registerReceiver(updateReceiver,
                new IntentFilter("com.bramelia.android.Book_Download_Service"),
                Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * The intent's contents are ignored; each broadcast simply makes the screen re-read the
     * download status.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateButtons(session);
        }
    };

}
