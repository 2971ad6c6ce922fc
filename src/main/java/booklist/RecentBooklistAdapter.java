/*
 * Reuses BooklistAdapter's binding for a short row of recent books. It shows at most six items,
 * uses a separate recent-row layout, shows an audio icon only for audio books, and always loads
 * covers animated regardless of the refresh flag.
 */
package booklist;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bramelia.android.common.Views.CoverImageView;

import java.util.ArrayList;

import model.Book;
import app.resources.LayoutRes;
import session.UserSession;

public class RecentBooklistAdapter extends BooklistAdapter {
    public RecentBooklistAdapter(RecyclerView recyclerView, ArrayList<Book> books, UserSession userSession, OnBookClickListener onBookClickListener) {
        super(recyclerView, books, userSession, onBookClickListener);
    }

    @Override
    public int getItemCount() {
        // Caps the count at six: a list of 10 shows books 0 to 5, and a list of 4 shows all four.
        // Unlike the base count, this requires a non-null list.
        return books.size() < 6 ? books.size() : 6;
    }

    @Override
    public void onBindViewHolder( BooklistViewHolder holder, int pos) {
        super.onBindViewHolder(holder, pos);
        Log.i("BooklistAdapterRecent", "onBindViewHolder");
        if (books.get(pos).isAudio()) {
            Log.e("BooklistAdapterRecent", "booklist is AUDIO");
            // audioIcon is used without a null check, so the recent layout must contain it; it is
            // set both ways because holders are recycled.
            holder.audioIcon.setVisibility(View.VISIBLE);
        } else {
            holder.audioIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public BooklistAdapter.BooklistViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewTypeIndex) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.booklist_item_recent, viewGroup, false);
        return new BooklistViewHolder(view);
    }

    @Override
    protected void bindCover(CoverImageView coverImageView, Book book, ProgressBar progressBar) {
        // Ignores the animating flag and skips the base class's cover-URL rewrite.
        coverImageView.loadCover(book, progressBar, CoverImageView.ANIMATED);
    }
}
