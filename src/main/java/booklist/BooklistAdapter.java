/*
 * Binds Book items into a RecyclerView row with a cover, title, author, store badges and a
 * download marker. Taps on a row or its menu button go to an OnBookClickListener. The
 * show_store_badges boolean resource picks the row layout and turns on the badge images, which
 * Picasso loads from remote URLs. Download state comes from BookDownloadService for the session's
 * user. The animating flag is shared by refreshWithDelay, setBooksAndRefresh and bindCover: covers
 * bound within one second after a refresh load animated, and a Handler posts the task that resets
 * the flag.
 */
package booklist;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramelia.android.booklist.Services.BookDownloadService;
import com.bramelia.android.common.Views.CoverImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import model.Book;
import app.resources.BoolRes;
import resources.Drawables;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import session.UserSession;

public class BooklistAdapter extends RecyclerView.Adapter<BooklistAdapter.BooklistViewHolder> {
    /**
     * Callbacks get the tapped book, the view involved and this adapter. SearchSuggestionAdapter
     * passes null for both the view and the adapter, so implementations must accept null there.
     */
    public interface OnBookClickListener {
        void onBookClick(Book book, ImageView target, RecyclerView.Adapter adapter);

        void onMenuClick(Book book, View target, RecyclerView.Adapter adapter);
    }

    protected Context context;
    protected UserSession session;
    protected ArrayList<Book> books;
    protected BooklistAdapter.OnBookClickListener listener;
    protected boolean useSmallCovers;
    /**
     * Set only by the constructors; when true, every bound row hides its actions view.
     */
    protected boolean hideAction;

    /**
     * Clears animating. It is kept as a single instance so removeCallbacks can cancel a pending
     * reset before a new one is posted.
     */
    private final Runnable resetAnimationTask = new Runnable() {
        @Override
        public void run() {
            BooklistAdapter.this.animating = false;
        }
    };
    /**
     * True for one second after a refresh; bindCover reads it to choose ANIMATED or STATIC covers.
     */
    boolean animating;
    /**
     * The no-argument Handler posts to the looper of the thread that constructs the adapter, and
     * construction throws if that thread has no looper.
     */
    private final Handler handler = new Handler();
    private int lastPosition = -1;

    /**
     * Only the RecyclerView's context is kept, not the view itself; useSmallCovers and hideAction
     * stay false with this constructor.
     */
    public BooklistAdapter(RecyclerView recyclerView, ArrayList<Book> books, UserSession userSession, BooklistAdapter.OnBookClickListener onBookClickListener) {
        this.context = recyclerView.getContext();
        this.session = userSession;
        this.books = books;
        this.listener = onBookClickListener;
    }

    public BooklistAdapter(RecyclerView recyclerView, ArrayList<Book> books, UserSession userSession, BooklistAdapter.OnBookClickListener onBookClickListener, boolean hideAction) {
        this.context = recyclerView.getContext();
        this.session = userSession;
        this.books = books;
        this.listener = onBookClickListener;
        this.hideAction = hideAction;
    }

    public BooklistAdapter(RecyclerView recyclerView, ArrayList<Book> books, UserSession userSession, BooklistAdapter.OnBookClickListener onBookClickListener, boolean useSmallCovers, boolean hideAction) {
        this.context = recyclerView.getContext();
        this.session = userSession;
        this.books = books;
        this.listener = onBookClickListener;
        this.useSmallCovers = useSmallCovers;
        this.hideAction = hideAction;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, which matches the early return in onBindViewHolder.
        return books == null ? 0 : books.size();
    }

    /**
     * Stores the caller's list by reference and rebinds every row without animation; later changes
     * to that list need another notify to show.
     */
    public void setBooks(ArrayList<Book> books) {
        this.books = books;
        notifyDataSetChanged();
    }

    // Covers bound during the next second are loaded with animation
    public void refreshWithDelay() {
        // The flag is set before notifyDataSetChanged so the rebinding that follows sees it.
        // Removing the pending reset first restarts the one-second window: two refreshes 0.6 s
        // apart keep covers animating until 1.6 s.
        animating = true;
        notifyDataSetChanged();
        handler.removeCallbacks(resetAnimationTask);
        handler.postDelayed(resetAnimationTask, 1000);
    }

    /**
     * Same sequence as refreshWithDelay, with the new list swapped in before the rows are redrawn.
     */
    public void setBooksAndRefresh(ArrayList<Book> books) {
        animating = true;
        this.books = books;
        notifyDataSetChanged();
        handler.removeCallbacks(resetAnimationTask);
        handler.postDelayed(resetAnimationTask, 1000);
    }

    @Override
    public void onBindViewHolder(BooklistAdapter.BooklistViewHolder holder, int pos) {
        if (books == null) {
            return;
        }
        Book book = books.get(pos);

        // Views absent from the inflated layout come back null from findViewById, so optional
        // views are checked before use.
        if (holder.overlay != null)
            holder.overlay.setVisibility(View.VISIBLE);

        if (holder.titleView != null)
            holder.titleView.setText(book.getTitle());
        if (holder.authorView != null)
            holder.authorView.setText(book.getAuthor());

        bindCover(holder.coverView, book, holder.coverProgress);

        // Audio books only show premiumBadge.
        if (book.isAudio()) {
            if (holder.premiumBadge != null)
                holder.premiumBadge.setVisibility(View.VISIBLE);
            if (holder.subscriptionIcon != null)
                holder.subscriptionIcon.setVisibility(View.GONE);
        } else {
            // Non-audio rows show the subscription icon by default; the store-badge checks below
            // then pick its image or hide it.
            if (holder.premiumBadge != null)
                holder.premiumBadge.setVisibility(View.GONE);
            if (holder.subscriptionIcon != null)
                holder.subscriptionIcon.setVisibility(View.VISIBLE);

            // Picasso cancels an earlier request on the same target, so when several loads below
            // hit subscriptionIcon, the last one started wins. For example, a non-preview book of
            // type "1" that has a library id and is neither purchased nor free ends with the
            // library image.
            if (context.getResources().getBoolean(BoolRes.show_store_badges)) {
                if (book.isPreview()) {
                    Picasso.get().load("https://cdn.example/_web/preview.png").into(holder.subscriptionIcon);
                }
            }
            if (context.getResources().getBoolean(BoolRes.show_store_badges)) {
                if (!book.isPreview()) {
                    // The subscription type is a string code: "1" and "2" pick different badge
                    // images, the literal "false" hides the icon, and any other value loads
                    // nothing here.
                    if (book.getSubscriptionType().equals("1")) {
                        Picasso.get().load("https://cdn.example/_web/subcribe_normal.png").into(holder.subscriptionIcon);
                    }
                    if (book.getSubscriptionType().equals("2")) {
                        Picasso.get().load("https://cdn.example/_web/subcribe_premium.png").into(holder.subscriptionIcon);
                    }
                    if (book.getSubscriptionType().equals("false")) {
                        holder.subscriptionIcon.setVisibility(View.GONE);
                    }
                }
            }
            // A library id other than the string "null", on a book neither purchased nor free,
            // loads the library badge over the subscription badge chosen above.
            if (!book.getLibraryId().equals("null")) {
                //CHECK IF LIBRARY ICON
                if (!book.isPurchased() && !book.isFree()) {
                    if (context.getResources().getBoolean(BoolRes.show_store_badges)) {
                        Picasso.get().load("https://cdn.example/_web/library.png").into(holder.subscriptionIcon);
                    }
                }
            }
        }
        // Status 1 shows the downloading badge and the indicator, 2 shows the downloaded badge
        // without the indicator, and 0 hides both. Any other value leaves both views as the
        // recycled holder had them.
        int downloadStatus = BookDownloadService.checkBookStatus(context, session.userId, book.getId());
        if (downloadStatus == 1) {
            holder.downloadIndicator.setVisibility(View.VISIBLE);
            holder.badgeView.setImageResource(Drawables.ic_downloading);
            holder.badgeView.setVisibility(View.VISIBLE);
        } else if (downloadStatus == 2) {
            System.out.println("BOOK IS DOWNLOADED");
            holder.badgeView.setImageResource(Drawables.ic_downloaded);
            holder.badgeView.setVisibility(View.VISIBLE);
            holder.downloadIndicator.setVisibility(View.GONE);
        } else if (downloadStatus == 0) {
            holder.downloadIndicator.setVisibility(View.GONE);
            holder.badgeView.setVisibility(View.GONE);
        }

        // Listeners are set again on every bind because holders are recycled; each closure
        // captures this bind's book, so a stale listener would open the wrong book.
        holder.itemContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onBookClick(book, holder.coverView, BooklistAdapter.this);
                }
            }
        });
        if (hideAction) {
            holder.actionsView.setVisibility(View.GONE);
        }
        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onMenuClick(book, view, BooklistAdapter.this);
                }
            }
        });
    }

    @Override
    public BooklistViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewTypeIndex) {
        // The boolean resource is read on every holder creation. Either layout is bound by the
        // same holder class, which tolerates missing optional views as nulls.
        if (context.getResources().getBoolean(BoolRes.show_store_badges)) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.booklist_item_store, viewGroup, false);
            return new BooklistViewHolder(view);
        } else {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.booklist_item, viewGroup, false);
            return new BooklistViewHolder(view);
        }
    }

    /**
     * Overridable hook for loading a cover. The cover URL is written onto the Book object itself,
     * so every other holder of that object sees the change, and the load mode follows the
     * animating flag.
     */
    protected void bindCover(CoverImageView coverImageView, Book book, ProgressBar progressBar) {
        if (useSmallCovers) {
            book.setCoverUrl("https://cdn.example/" + book.getCoverPath() + "-small.jpg");
        }
        book.setCoverUrl(book.getCoverPath());
        coverImageView.loadCover(book, progressBar, animating ? CoverImageView.ANIMATED : CoverImageView.STATIC);
    }

    /**
     * Looks up every view once per holder. onBindViewHolder checks only overlay, title, author,
     * premium badge and subscription icon for null, so every layout must contain the other views
     * it uses.
     */
    public class BooklistViewHolder extends RecyclerView.ViewHolder {
        public View itemContainer;
        public View overlay;
        public CoverImageView coverView;
        public ProgressBar coverProgress;
        public TextView titleView;
        public TextView authorView;
        public View actionsView;
        public ImageView menuButton;
        public ImageView badgeView;
        public ImageView premiumBadge;
        public ImageView subscriptionIcon;
        public ImageView audioIcon;
        public View downloadIndicator;

        public BooklistViewHolder(View itemView) {
            super(itemView);

            itemContainer = itemView.findViewById(ViewIds.item_container);
            overlay = itemView.findViewById(ViewIds.item_overlay);
            coverView = itemView.findViewById(ViewIds.cover_image);
            coverProgress = itemView.findViewById(ViewIds.cover_progress);
            titleView = itemView.findViewById(ViewIds.title_text);
            authorView = itemView.findViewById(ViewIds.author_text);
            actionsView = itemView.findViewById(ViewIds.actions_layout);
            menuButton = itemView.findViewById(ViewIds.menu_button);
            badgeView = itemView.findViewById(ViewIds.badge_image);
            premiumBadge = itemView.findViewById(ViewIds.premium_badge);
            subscriptionIcon = itemView.findViewById(ViewIds.subscription_icon);
            downloadIndicator = itemView.findViewById(ViewIds.download_indicator);
            audioIcon = itemView.findViewById(ViewIds.audio_icon);
        }

    }
}
