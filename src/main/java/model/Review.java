/*
 * Builds a read-only review from one JSON object of a book's review list, copying its fields and
 * re-printing its creation date for display. The getters only hand back what the constructor set.
 */
package model;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One review of a book, as get_reviews lists it: user_id, fullname, title, content, star (0-5)
 * and date_created ("yyyy-MM-dd HH:mm:ss").
 */
public class Review {
    private final String userId;
    private final String reviewerName;
    private final String reviewerInfo;
    private final String title;
    private final String date;
    private final float rating;

    /**
     * Every key must be present or the constructor throws JSONException, and no review is built.
     * date_created must match yyyy-MM-dd HH:mm:ss or parse throws ParseException. The time of day
     * is dropped; the day, month abbreviation and year are kept. Locale.US keeps the month names
     * English whatever the device language.
     */
    public Review(JSONObject json) throws JSONException, ParseException {
        userId = json.getString("user_id");
        reviewerName = json.getString("fullname");
        reviewerInfo = json.getString("content");
        title = json.getString("title");
        // star is read as a double and narrowed to float.
        rating = (float) json.getDouble("star");
        date = new SimpleDateFormat("d MMM yyyy", Locale.US)
                .format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(json.getString("date_created")));
    }

    public String getUserId() {
        return userId;
    }

    public String getReviewerName() {
        return reviewerName;
    }

    /** The review's text. */
    public String getReviewerInfo() {
        return reviewerInfo;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public float getRating() {
        return rating;
    }
}
