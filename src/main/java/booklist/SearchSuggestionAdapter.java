/*
 * Drives the suggestion dropdown of a SearchView over an in-memory book list. The static setup
 * methods install an instance as the suggestions adapter, plus a query listener that rebuilds
 * matches on every change. Each rebuild makes a MatrixCursor with one row per match and a parallel
 * list of the matching books, and swapResults hands both over together. bindView reads the book at
 * the cursor's position from that list and wires a tap to the OnBookClickListener, then clears and
 * collapses the search. setupSearchView filters with exclusions and opens the first match on
 * submit; setupSuggestions has no exclusions and on submit sends a search Book carrying the raw
 * query.
 */
package booklist;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.bramelia.android.common.Views.CoverImageView;

import java.util.ArrayList;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.cursoradapter.widget.ResourceCursorAdapter;
import model.Book;
import app.resources.BoolRes;
import app.resources.Dimens;
import app.resources.LayoutRes;
import app.resources.Strings;
import app.resources.ViewIds;

public class SearchSuggestionAdapter extends ResourceCursorAdapter {

    /**
     * Parallel to the current cursor, so cursor row n shows searchResults.get(n); it must be
     * replaced together with the cursor.
     */
    private ArrayList<Book> searchResults;
    private final BooklistAdapter.OnBookClickListener listener;
    private final SearchView searchView;

    public SearchSuggestionAdapter(Context context, SearchView searchView, int layout, Cursor c, int flags, BooklistAdapter.OnBookClickListener onBookClickListener) {
        super(context, layout, c, flags);
        this.listener = onBookClickListener;
        this.searchView = searchView;
    }

    // Matches title or author and leaves out the books in excludedBooks
    private static synchronized void filterCursor(ArrayList<Book> books, ArrayList<Book> excludedBooks, SearchSuggestionAdapter adapter, String query) {
        // Static synchronized locks the class, so filters from any instance run one at a time. A
        // null book list leaves the current suggestions unchanged.
        if (books == null) {
            return;
        }
        // CursorAdapter requires an _id column; the second, unnamed column carries only empty
        // strings, because bindView reads its data from the matches list.
        MatrixCursor matrixCursor = new MatrixCursor(new String[]{"_id", ""});
        ArrayList<Book> matches = new ArrayList<>();
        for (int i = 0; i < books.size(); i++) {
            Book book = books.get(i);
            // Case-insensitive substring match on title or author. Books in excludedBooks are left
            // out through Book.equals. An empty query matches every book.
            if ((book.getTitle().toLowerCase().contains(query.toLowerCase()) || book.getAuthor().toLowerCase().contains(query.toLowerCase())) && !excludedBooks.contains(book)) {
                // _id holds the index in books, while the cursor position matches the index in
                // matches. Example: books 0, 3 and 5 match, giving ids 0, 3, 5 at positions 0,
                // 1, 2.
                matrixCursor.addRow(new Object[]{Integer.valueOf(i), ""});
                matches.add(books.get(i));
            }
        }
        // The cursor and matches are passed together so row positions and list indexes stay
        // paired.
        adapter.swapResults(matrixCursor, matches);
    }

    public static void setupSearchView(Context context, SearchView searchView, ArrayList<Book> books, ArrayList<Book> excludedBooks, BooklistAdapter.OnBookClickListener onBookClickListener) {
        if (searchView == null) {
            return;
        }
        searchView.setQueryHint(context.getString(Strings.search_books_hint));
        ((AutoCompleteTextView) searchView.findViewById(ViewIds.search_input)).setThreshold(0);
        // The cursor starts null; the seeding filter call at the end of this method supplies the
        // first one.
        SearchSuggestionAdapter searchSuggestionAdapter = new SearchSuggestionAdapter(context, searchView, LayoutRes.search_suggestion_item, null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, onBookClickListener);
        searchView.setSuggestionsAdapter(searchSuggestionAdapter);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The query parameter keeps the submitted text after the field is cleared.
                // Clearing with submit false avoids a second submit, and the text change
                // re-filters with an empty query.
                searchView.setQuery("", false);
                searchView.setIconified(true);
                // Opens the first match only, including books in excludedBooks. With no match the
                // search just closes.
                for (int i = 0; i < books.size(); i++) {
                    Book book = books.get(i);
                    if (book.getTitle().toLowerCase().contains(query.toLowerCase()) || book.getAuthor().toLowerCase().contains(query.toLowerCase())) {
                        // The target view and the adapter are null, so the listener gets only the
                        // book.
                        onBookClickListener.onBookClick(book, null, null);
                        return true;

                    }
                }
                return true; // true if the query has been handled by the listener
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every change rebuilds the whole cursor, so the cost grows with the size of the
                // book list.
                filterCursor(books, excludedBooks, searchSuggestionAdapter, newText);

                return true; // false if the SearchView should perform the default action of showing any
                // suggestions if available, true if the action was handled by the listener.
            }
        });
        // Seeds the list with every book not in excludedBooks before anything is typed.
        filterCursor(books, excludedBooks, searchSuggestionAdapter, "");
        // Focus is dropped and the soft keyboard hidden so setup leaves the search field inactive.
        searchView.clearFocus();
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchView.getWindowToken(), 0);
    }

    /**
     * Unlike setupSearchView, this applies no exclusions and runs no seeding filter, so the cursor
     * stays null until the first text change.
     */
    public static void setupSuggestions(final Context context, final SearchView searchView, final ArrayList<Book> books, final BooklistAdapter.OnBookClickListener onBookClickListener) {
        if (searchView == null) {
            return;
        }
        searchView.setQueryHint(context.getString(Strings.search_store_hint));
        final SearchSuggestionAdapter suggestionAdapter = new SearchSuggestionAdapter(context, searchView, LayoutRes.search_suggestion_item, null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, onBookClickListener);
        searchView.setSuggestionsAdapter(suggestionAdapter);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchView.setQuery("", false);
                searchView.setIconified(true);
                // No matching is done on submit. A Book with "search" as its first argument and
                // the raw query as its second goes to the listener, the same shape bindView builds
                // for a store-search row.
                onBookClickListener.onBookClick(new Book("search", query, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, true, true, true, null, null), null, null);

                return true;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {
                updateSuggestions(newText, searchView.getResources().getBoolean(BoolRes.store_suggestions));
                return true;
            }

            private void updateSuggestions(String query, boolean storeSuggestions) {
                if (books == null) {
                    return;
                }
                // Same row scheme as filterCursor, minus the exclusion check and the class-level
                // lock.
                MatrixCursor matrixCursor = new MatrixCursor(new String[]{"_id", ""});
                ArrayList<Book> matches = new ArrayList<>();
                for (int i = 0; i < books.size(); i++) {
                    if (books.get(i).getTitle().toLowerCase().contains(query.toLowerCase()) || books.get(i).getAuthor().toLowerCase().contains(query.toLowerCase())) {
                        matrixCursor.addRow(new Object[]{Integer.valueOf(i), ""});
                        matches.add(books.get(i));
                    }
                }
                suggestionAdapter.swapResults(matrixCursor, matches);
            }
        });
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Before the first swapResults there is no list to read, so the row is left as inflated.
        if (searchResults == null) {
            return;
        }
        try {
            // Looks up by cursor position, not by _id: matches is indexed like the cursor rows,
            // while _id indexes the full book list.
            final Book book = searchResults.get(cursor.getPosition());
            View itemView = view.findViewById(ViewIds.suggestion_item);
            TextView titleView = view.findViewById(ViewIds.suggestion_title);
            TextView authorView = view.findViewById(ViewIds.suggestion_author);
            CoverImageView coverImageView = view.findViewById(ViewIds.suggestion_cover);

            // A book whose id is "TAG_STORESEARCH", in any case, becomes a store-search row. Only
            // its title shows, and a tap sends a search Book built from its author field rather
            // than its title.
            if (book.getId().equalsIgnoreCase("TAG_STORESEARCH")) {
                authorView.setVisibility(View.GONE);
                coverImageView.setVisibility(View.GONE);
                titleView.setPadding(0, 0, 0, 0);

                titleView.setText(book.getTitle());
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onBookClick(new Book("search", book.getAuthor(), null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, true, true, true, null, null), null, null);
                        searchView.setQuery("", false);
                        searchView.setIconified(true);
                    }
                });
            } else {
                // Visibility and padding are set again in this branch so a recycled view does not
                // keep the hidden parts or zero padding of a store-search row.
                authorView.setVisibility(View.VISIBLE);
                coverImageView.setVisibility(View.VISIBLE);
                titleView.setPadding(0, (int) context.getResources().getDimension(Dimens.suggestion_title_padding_top), 0, 0);

                titleView.setText(book.getTitle());
                authorView.setText(book.getAuthor());
                coverImageView.loadCover(book, null, CoverImageView.THUMBNAIL);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onBookClick(book, null, null);
                        searchView.setQuery("", false);
                        searchView.setIconified(true);
                    }
                });
            }
        } catch (Exception e) {
            // Any exception while binding is printed and swallowed, which leaves that row partly
            // bound.
            e.printStackTrace();
        }
    }

    public void swapResults(Cursor cursor, ArrayList<Book> searchResults) {
        try {
            // Results are stored before changeCursor so any rebinding set off by the new cursor
            // reads the matching list; changeCursor also closes the previous cursor.
            this.searchResults = searchResults;
            super.changeCursor(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
