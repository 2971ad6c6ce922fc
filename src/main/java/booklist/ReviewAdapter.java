/*
 * Shows reviews in a RecyclerView. Each row gets a title, an author line, a date and a star
 * rating. The signed-in user's own reviews appear in bold, found by comparing user ids
 * case-insensitively. The final list is held by reference, so the caller must notify after
 * changing it.
 */
package booklist;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import model.Review;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import session.UserSession;

public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.ReviewViewHolder> {
    public static class ReviewViewHolder extends RecyclerView.ViewHolder {
        public TextView authorView;
        public TextView dateView;
        public RatingBar ratingBar;
        public TextView titleView;

        public ReviewViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ViewIds.review_title);
            authorView = itemView.findViewById(ViewIds.review_author);
            dateView = itemView.findViewById(ViewIds.review_date);
            ratingBar = itemView.findViewById(ViewIds.review_rating);
        }
    }

    private final UserSession currentUser;
    private final ArrayList<Review> reviews;

    public ReviewAdapter(ArrayList<Review> reviews, UserSession userSession) {
        this.reviews = reviews;
        currentUser = userSession;
    }

    @Override
    public int getItemCount() {
        return reviews.size();
    }

    @Override
    public void onBindViewHolder(ReviewAdapter.ReviewViewHolder holder, int pos) {
        Review review = reviews.get(pos);
        holder.titleView.setText(review.getTitle());
        // Name "N" and info "I" give "N - I"; a null part appears as the text "null" through
        // string concatenation.
        holder.authorView.setText(review.getReviewerName() + " - " + review.getReviewerInfo());
        holder.dateView.setText(review.getDate());
        holder.ratingBar.setRating(review.getRating());
        // currentUser.userId must not be null. A null review user id counts as another user, since
        // equalsIgnoreCase returns false for null.
        int typefaceStyle;
        // The current user's own review is shown in bold
        if (currentUser.userId.equalsIgnoreCase(review.getUserId())) {
            typefaceStyle = Typeface.BOLD;
        } else {
            typefaceStyle = Typeface.NORMAL;
        }
        // The style is applied both ways on every bind so a recycled row from the user's own
        // review does not stay bold; a null typeface means the default typeface in that style.
        holder.titleView.setTypeface(null, typefaceStyle);
        holder.authorView.setTypeface(null, typefaceStyle);
    }

    @Override
    public ReviewAdapter.ReviewViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewTypeIndex) {
        return new ReviewViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.review_item, viewGroup, false));
    }
}
