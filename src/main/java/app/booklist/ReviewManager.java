/*
 * Fetches a book's reviews and submits the current user's review through HttpPostTask, delivering
 * results to an optional ReviewCallback. fetchReviews parses the JSON array with parseReviews,
 * which also fills the count, rating sum and reviewed flag that are read right after to build the
 * average. submitReview reports acceptance as an empty onReviews call with userReviewed true.
 */
package app.booklist;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

import app.resources.Strings;
import model.Book;
import model.Review;
import session.UserSession;
import app.util.HttpPostTask;

public class ReviewManager {

    private final Context context;
    private final UserSession user;
    private final Book book;
    /**
     * Optional and read when each response arrives, so it can be set after a request starts; while
     * it is null, results and errors are dropped.
     */
    private ReviewCallback callback;

    /**
     * Floats so that ratingSum / reviewCount gives a fractional average, e.g. ratings 4 and 5 give
     * 9 / 2 = 4.5.
     */
    private float reviewCount = 0f;
    private float ratingSum = 0f;
    private boolean userReviewed = false;

    public ReviewManager(Context context, UserSession user, Book book) {
        this.context = context;
        this.user = user;
        this.book = book;
    }

    private ArrayList<Review> parseReviews(String json) throws ParseException, JSONException {
        // Reset on each parse because these fields outlive one response and are read by the caller
        // right after.
        reviewCount = 0f;
        ratingSum = 0f;
        userReviewed = false;

        ArrayList<Review> reviews = new ArrayList<>();
        JSONArray array = new JSONArray(json);

        for (int i = 0; i < array.length(); i++) {
            Review parsedReview = new Review(array.getJSONObject(i));
            reviewCount+= 1f;
            ratingSum+= parsedReview.getRating();



            // The user's own reviews move to the front by inserting at index 0; with more than
            // one, the last one parsed ends up first.
            if (parsedReview.getUserId().equalsIgnoreCase(user.userId)) {
                userReviewed = true;
                reviews.add(0, parsedReview);
            } else {
                reviews.add(parsedReview);
            }
        }
        return reviews;
    }

    public void fetchReviews() {
        // Uri.Builder percent-encodes each parameter and getEncodedQuery yields the POST body in
        // key=value&key=value form.
        String data = new Uri.Builder()
                .appendQueryParameter("api_signature", "API_SIGNATURE_PLACEHOLDER")
                .appendQueryParameter("book_id", book.getId())
                .build()
                .getEncodedQuery();

        HttpPostTask.Callback callback = new HttpPostTask.Callback() {
            @Override
            public void onResult(String result, String error) {

                // A null result is treated as a failed connection.
                if (result == null) {
                    if (ReviewManager.this.callback == null) return;
                    ReviewManager.this.callback.onError(context.getString(Strings.CONNECTION_ERROR));
                    return;
                }

                try {
                    // The literal body "false" means no reviews: an empty list with zero count and
                    // zero average.
                    if (result.equalsIgnoreCase("false")) {
                        if (ReviewManager.this.callback != null) {
                            ReviewManager.this.callback.onReviews(new ArrayList<>(), 0, 0, false);
                        }
                        return;
                    }
                    ArrayList<Review> reviews = parseReviews(result);

                    if (ReviewManager.this.callback != null) {
                        ReviewManager.this.callback.onReviews(reviews, (int) reviewCount, ratingSum / reviewCount, userReviewed);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (ReviewManager.this.callback == null) return;
                    ReviewManager.this.callback.onError(context.getString(Strings.PARSE_ERROR));
                }
            }
        };

        HttpPostTask httpPostTask = new HttpPostTask(data, callback);
        // The thread-pool executor lets this request run alongside other AsyncTasks instead of
        // queueing on the serial default executor.
        httpPostTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://api.ebookstore.example/index.php/api/get_reviews");
    }

    public void submitReview(float rating, String title, String content) {
        // The rating goes as String.valueOf(float), so 4f is sent as "4.0".
        String data = new Uri.Builder().appendQueryParameter("api_signature", "API_SIGNATURE_PLACEHOLDER")
                .appendQueryParameter("book_id", book.getId())
                .appendQueryParameter("user_id", user.userId)
                .appendQueryParameter("star", String.valueOf(rating))
                .appendQueryParameter("title", title)
                .appendQueryParameter("content", content)
                .build()
                .getEncodedQuery();

        HttpPostTask.Callback callback = new HttpPostTask.Callback() {
            @Override
            public void onResult(String result, String error) {

                if (result == null) {
                    if (ReviewManager.this.callback != null) {
                        ReviewManager.this.callback.onError(context.getString(Strings.CONNECTION_ERROR));
                    }

                } else if (result.equalsIgnoreCase("success")) {
                    if (ReviewManager.this.callback != null) {
                        ReviewManager.this.callback.onReviews(new ArrayList<>(), 0, 0, true);
                    }
                } else {
                    if (ReviewManager.this.callback != null) {
                        ReviewManager.this.callback.onError(result);
                    }
                }
            }
        };

        HttpPostTask httpPostTask = new HttpPostTask(data, callback);
        httpPostTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "https://api.ebookstore.example/index.php/api/send_review");
    }

    public void setCallback(ReviewCallback callback) {
        this.callback = callback;
    }

    public interface ReviewCallback {
        void onReviews(ArrayList<Review> reviews, int count, float averageRating, boolean userReviewed);
        void onError(String error);
    }
}
