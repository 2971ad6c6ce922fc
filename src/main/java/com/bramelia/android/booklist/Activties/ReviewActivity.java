/*
 * Shows a review form for one book, but only after checking that the user has not already reviewed
 * it. onCreate decodes the book and the user session from JSON intent extras and reads two flags,
 * then calls loadReview. loadReview asks a ReviewManager for the book's reviews. If the user has
 * already reviewed the book, it skips straight to completeReview; otherwise it inflates the form
 * and its toolbar. Submitting checks the form, sends it through a second ReviewManager, and on
 * success also ends in completeReview. That method either returns RESULT_OK to the caller or
 * reopens the book's review screen, depending on the flag from the intent.
 */
package com.bramelia.android.booklist.Activties;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.booklist.BookActions;
import app.booklist.ReviewManager;
import app.resources.AppTheme;
import app.resources.Colors;
import app.resources.LayoutRes;
import app.resources.MenuRes;
import app.resources.Strings;
import app.resources.ViewIds;
import app.util.DialogHelper;

import com.google.gson.Gson;

import model.Book;
import model.Review;

import session.UserSession;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;

/**
 * Holds the decoded book and session plus two flags, all set in onCreate before any other method
 * runs.
 */
@SuppressWarnings("FieldCanBeLocal")
public class ReviewActivity extends AppCompatActivity {

    /**
     * Both flags default to false when the extra is absent; noModify is only forwarded to
     * openBookReview.
     */
    private boolean useActivityResult, noModify;
    private Book item;
    private UserSession user;

    private void loadReview() {
        ReviewManager reviewManager = new ReviewManager(this, user, item);
        // The dialog cannot be cancelled by back or by touch, so the screen stays blocked until a
        // callback dismisses it.
        final ProgressDialog progressDialog = DialogHelper.createProgressDialog(this, "Loading...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        reviewManager.setCallback(new ReviewManager.ReviewCallback() {
            @Override
            public void onReviews(ArrayList<Review> reviews, int count, float averageRating, boolean reviewed) {
                progressDialog.dismiss();
                // The layout is only inflated when the user has not reviewed yet, so on the other
                // paths the form is never shown.
                if (reviewed) {
                    Toast.makeText(ReviewActivity.this, "You have already reviewed this book.", Toast.LENGTH_LONG).show();
                    completeReview();
                } else {
                    // setupToolbar looks up views, so it has to run after setContentView.
                    setContentView(LayoutRes.reviewLayout);
                    setupToolbar();
                }
            }

            @Override
            public void onError(String message) {
                progressDialog.dismiss();
                Toast.makeText(ReviewActivity.this, message, Toast.LENGTH_SHORT).show();
                // On a load error the activity closes without setting a result.
                finish();
            }
        });
        progressDialog.show();
        reviewManager.fetchReviews();
    }

    /**
     * Wires navigation to the normal back behaviour and the menu's submit item to submitReview.
     */
    private void setupToolbar() {
        final Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(getTitle());
        toolbar.setNavigationIcon(Colors.navigationIcon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        toolbar.inflateMenu(MenuRes.reviewMenu);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                final int itemId = menuItem.getItemId();
                if (itemId == ViewIds.actionSubmit) {
                    submitReview();
                    return true;
                }
                // Returning false for any other item leaves it to default menu handling.
                return false;
            }
        });
    }

    /**
     * With useActivityResult the caller just receives RESULT_OK. Otherwise the activity closes and
     * the book's review screen is opened, passing noModify through.
     */
    private void completeReview() {
        if (useActivityResult) {
            setResult(RESULT_OK);
            finish();
        } else {
            BookActions bookActions = new BookActions(this, user, null);
            finish();
            bookActions.openBookReview(item, noModify);
        }
    }

    /**
     * Reads the three fields when it is called, so it checks the values entered at that moment.
     */
    private void submitReview() {
        final RatingBar rb = findViewById(ViewIds.reviewRating);
        final TextView tvTitle = findViewById(ViewIds.reviewTitle);
        final TextView tvComment = findViewById(ViewIds.reviewComment);
        // The check does not trim, so a title or comment made only of spaces passes; a rating of 0
        // means the user has not picked one.
        if (rb.getRating() == 0 || tvTitle.getText().toString().isEmpty() || tvComment.getText().toString().isEmpty()) {
            new MaterialAlertDialogBuilder(this, AppTheme.dialogTheme)
                    .setTitle("Incomplete Form!")
                    .setMessage("Rating, Title and Comment cannot be empty.")
                    .setPositiveButton(getString(Strings.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }
                    )
                    .show();
            // The empty button listener only lets the dialog close; nothing is sent.
            return;
        }
        ReviewManager reviewManager = new ReviewManager(this, user, item);
        final ProgressDialog progressDialog = DialogHelper.createProgressDialog(this, "Submitting...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        reviewManager.setCallback(new ReviewManager.ReviewCallback() {
            @Override
            public void onReviews(ArrayList<Review> reviews, int count, float averageRating, boolean reviewed) {
                progressDialog.dismiss();
                // A successful submit follows the same exit path as an already reviewed book.
                completeReview();
            }

            @Override
            public void onError(String message) {
                progressDialog.dismiss();
                new MaterialAlertDialogBuilder(ReviewActivity.this, AppTheme.dialogTheme)
                        .setTitle("Incomplete Form!")
                        .setMessage("Rating, Title and Comment cannot be empty.")
                        .setPositiveButton(getString(Strings.ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }
                        )
                        .show();
            }
        });
        progressDialog.show();
        reviewManager.submitReview(rb.getRating(), tvTitle.getText().toString(), tvComment.getText().toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        item = new Gson().fromJson(getIntent().getExtras().getString("BOOKLIST_TAG_BOOKLIST_ITEM"), Book.class);
        user = new Gson().fromJson(getIntent().getExtras().getString("https://apiv2.e-sentral.com/legacy/login"), UserSession.class);
        useActivityResult = getIntent().getExtras().getBoolean("TAG_USE_ACTIVITY_RESULT", false);
        noModify = getIntent().getExtras().getBoolean("TAG_NOMODIFY", false);
        loadReview();
    }
}
