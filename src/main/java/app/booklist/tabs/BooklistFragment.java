/*
 * Shows one tab of the user's book list as a grid and keeps it current. newInstance packs the tab
 * number, sort mode and filter mode into arguments, and onCreate reads them back. onViewCreated
 * builds the list: it loads the tab's stored books, filters and sorts them, sizes the grid from
 * the screen width and attaches a BooklistAdapter. The same load, filter and sort steps run again
 * whenever a BookActions operation completes. A receiver registered between onResume and onPause
 * refreshes the adapter on download broadcasts, and an add button appears only on unfiltered,
 * unsorted custom tabs, where it appends chosen books to the saved tab.
 */
package app.booklist.tabs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bramelia.android.booklist.Activties.BooklistActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import booklist.BooklistAdapter;
import app.booklist.BookActions;
import app.booklist.BookListLoader;
import model.Book;
import app.resources.Dimens;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.util.AppUtils;

import java.util.ArrayList;

public class BooklistFragment extends Fragment {

    /**
     * Cast from the hosting activity in onCreate; supplies loginInfo and the fragment manager used
     * by the dialogs.
     */
    private BooklistActivity activity;
    
    /**
     * Created in setupRecyclerView; refresh and updateBooks dereference it, so they must not run
     * before onViewCreated.
     */
    private BooklistAdapter adapter;

    /**
     * Sort mode 1 leaves the stored order untouched. Filter mode 0 means no filter, 1 keeps
     * downloaded books, and any other value is used as a tag number.
     */
    private int tagNumber, sortMode, filterMode;

    /**
     * The tab's books after filtering and sorting; stays null if loading returned null, which
     * makes addBook do nothing.
     */
    private ArrayList<Book> books;

    private GridLayoutManager layoutManager;

    /**
     * A matching download broadcast only re-renders the adapter; it does not reload books from
     * storage.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override

        public void onReceive(Context context, Intent intent) {

            refresh();

        }

    };

    private void addBook(final Book book) {

        if (books == null) return;

        // Duplicates are judged by Book.equals through contains; a book already present causes no
        // save and no redraw.
        if (!books.contains(book)) {

            books.add(book);

            // Persists the whole list under this tab number before redrawing, so the addition is
            // still there when the completion callback reloads from storage.
            BooklistTabsFragment.saveTabPages(activity, books, tagNumber);

            updateBooks(books);

        }

    }

    /**
     * The three values go into the arguments bundle rather than fields, so they come back when the
     * system recreates the fragment.
     */
    public static BooklistFragment newInstance(int tagNumber, int sortMode, int filterMode) {

        BooklistFragment fragment = new BooklistFragment();

        Bundle args = new Bundle();

        args.putInt("FRAGMENT_TAG_NUMBER", tagNumber);

        args.putInt("BOOKLIST_TAG_SORT", sortMode);

        args.putInt("BOOKLIST_TAG_FILTER", filterMode);

        fragment.setArguments(args);

        return fragment;

    }

    private void showBookDialog(View anchor) {

        // The dialog is given the current list; only a book click matters here and it appends that
        // book, while menu clicks do nothing.
        BookDialogFactory factory = BookDialogFactory.newInstance(anchor, books, new BooklistAdapter.OnBookClickListener() {
            @Override
            public void onMenuClick(Book book, View widget, RecyclerView.Adapter adapter) {}

            @Override
            public void onBookClick(Book book, ImageView imageView, RecyclerView.Adapter adapter) {
                addBook(book);
            }
        });

        factory.show(activity.getSupportFragmentManager(), "");

    }

    private void updateColumnCount() {

        // Before setupRecyclerView runs there is no grid to resize, for example when a
        // configuration change arrives early.
        if (layoutManager == null) return;

        // Columns are the screen width divided by the column width, truncated and never below 1.
        // For example 1080 px / 300 px = 3.6 gives 3 columns; 250 px / 300 px = 0.83 gives 1.
        layoutManager.setSpanCount(

                (int) Math.max(

                        1,

                        AppUtils.getScreenWidth(activity)

                                / getResources().getDimension(Dimens.bookColumnWidth)

                )

        );

    }

    private void setupRecyclerView() {

        // After a book action finishes, the list is rebuilt from storage with the same
        // filter-then-sort order used at setup; keep both sequences identical or the tab changes
        // its contents after an action.
        BookActions.Callback callback = new BookActions.Callback() {

            @Override
            public void onComplete() {

                books = BooklistTabsFragment.loadPagesForTab(activity, tagNumber);

                if (filterMode == 1) {

                    books = BookListLoader.filterDownloaded(activity, books, activity.loginInfo);

                } else if (filterMode != 0) {

                    // The tag filter takes the mode as a string, so filterMode 7 becomes "7".
                    books = BookListLoader.filterByTags(books, filterMode + "");

                }

                if (sortMode != 1) {

                    books = BookListLoader.sortBooks(books, sortMode);

                }

                updateBooks(books);

            }

        };

        // One BookActions instance serves both the menu and the open handlers and reports back
        // through the callback above.
        final BookActions actions = new BookActions(activity, activity.loginInfo, callback);

        BooklistAdapter.OnBookClickListener listener = new BooklistAdapter.OnBookClickListener() {

            @Override

            public void onMenuClick(Book book, View button, RecyclerView.Adapter adapter) {

                actions.showBookMenu(button, book);

            }

            @Override
            public void onBookClick(Book book, ImageView image, RecyclerView.Adapter adapter) {

                actions.openBook(book, image);

            }
        };

        books = BooklistTabsFragment.loadPagesForTab(activity, tagNumber);

        // Filtering runs before sorting, so only the kept books are ordered.
        if (filterMode == 1 && books != null) {

            books = BookListLoader.filterDownloaded(activity, books, activity.loginInfo);

        } else if (filterMode != 0 && books != null) {

            books = BookListLoader.filterByTags(

                    books,

                    filterMode + ""

            );

        }

        if (sortMode != 1 && books != null) {

            books = BookListLoader.sortBooks(books, sortMode);

        }

        // The span count starts at 1 and is corrected at once by updateColumnCount.
        layoutManager = new GridLayoutManager(getActivity(), 1);

        layoutManager.setItemPrefetchEnabled(true);

        // getView is non-null here because this runs from onViewCreated.
        RecyclerView recyclerView = getView().findViewById(ViewIds.booklistRecyclerView);

        recyclerView.setLayoutManager(layoutManager);

        updateColumnCount();

        adapter = new BooklistAdapter(recyclerView, books, activity.loginInfo, listener);


        FloatingActionButton fab = getView().findViewById(ViewIds.addBookButton);

        // The add button is hidden on the default tabs (tag numbers below their count) and on any
        // filtered or sorted view. Added books therefore only go into a custom tab shown in stored
        // order.
        if (

                tagNumber < BooklistTabsFragment.TabInfo.defaultTabs(activity).size()

                        || filterMode != 0 || sortMode != 1

                ) {

            fab.setVisibility(View.GONE);

        } else {

            fab.setVisibility(View.VISIBLE);

            fab.setOnClickListener(new View.OnClickListener() {

                @Override

                public void onClick(View v) {

                    showBookDialog(v);

                }

            });

            // Scrolling down (dy > 0) hides the button; scrolling up or a zero-distance call shows
            // it again.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override

                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                    boolean isShown = fab.isShown();

                    if (dy > 0) {

                        if (isShown) fab.hide();

                    } else if (!isShown) {

                        fab.show();

                    }

                }

            });

        }

        recyclerView.setAdapter(adapter);

        recyclerView.setVerticalScrollBarEnabled(true);

    }

    /**
     * Delegates to the adapter's delayed refresh; it does not reload or re-filter the books.
     */
    public void refresh() {

        adapter.refreshWithDelay();

    }

    public void updateBooks(ArrayList<Book> newBooks) {

        adapter.setBooksAndRefresh(newBooks);

    }

    @Override

    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Screen width changes with rotation, so the column count is recomputed.
        updateColumnCount();

    }

    @Override

    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        activity = (BooklistActivity) getActivity();

        // If the arguments are missing, the exception is printed and all three values stay 0. That
        // means tab 0, no filter, and sort mode 0, which is then applied because it is not 1.
        try {

            tagNumber = getArguments().getInt("FRAGMENT_TAG_NUMBER");

            sortMode = getArguments().getInt("BOOKLIST_TAG_SORT");

            filterMode = getArguments().getInt("BOOKLIST_TAG_FILTER");

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(LayoutRes.fragmentBooklist, container, false);

    }

    @Override

    public void onPause() {

        super.onPause();

        // Paired with the registration in onResume, so the receiver only listens while the
        // fragment is resumed.
        activity.unregisterReceiver(downloadReceiver);

    }

    @Override

    public void onResume() {

        super.onResume();

        activity.registerReceiver(downloadReceiver,

                new IntentFilter("com.bramelia.android.Book_Download_Service"));

        // Refreshes on every resume to pick up downloads that finished while the fragment was
        // paused.
        refresh();

    }

    @Override

    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // The list can only be built once the inflated view exists.
        setupRecyclerView();

    }

}
