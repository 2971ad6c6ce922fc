/*
 * Provides the reader's in-book search: setUp configures a SearchView with this cursor adapter and
 * a query listener. Submitting a query shows an in-progress row. It then scans the book's spine
 * files on a background thread for case-insensitive matches and swaps in snippets, or a no-results
 * row. The cursor only supplies the row count and ids; bindView reads the matching SearchResult
 * from the results list by cursor position, so swapResults must replace both together. Editing the
 * query cancels the running scan and empties the list.
 */
package app.reader.ui;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.AsyncTask;
import android.provider.BaseColumns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.cursoradapter.widget.ResourceCursorAdapter;

import app.resources.R.Dimens;
import app.resources.R.LayoutRes;
import app.resources.R.Strings;
import app.resources.R.ViewIds;
import app.util.AppUtils;

import com.bramelia.android.reader.Activities.ReaderActivity;
import com.bramelia.android.reader.Models.SearchResult;

import java.util.ArrayList;

public class SearchSuggestionAdapter extends ResourceCursorAdapter {

    private final SearchView searchView;
    private final OnResultClickListener resultClickListener;
    /**
     * Indexed in step with the cursor's rows and replaced as a whole by swapResults.
     */
    private ArrayList<SearchResult> results;

    public SearchSuggestionAdapter(
            Context context,
            SearchView searchView,
            int layout,
            Cursor cursor, int flags,
            OnResultClickListener resultClickListener
    ) {
        super(context, layout, cursor, flags);
        this.resultClickListener = resultClickListener;
        this.searchView = searchView;

        // Starts empty to match the null cursor passed in by setUp.
        this.results = new ArrayList<>();
    }

    public static void setUp(
            ReaderActivity readerActivity,
            SearchView searchView,
            OnResultClickListener resultClickListener
    ) {
        if (searchView == null) {
            return;
        }

        // Set the dropdown height to a single entry
        AutoCompleteTextView searchTextView = searchView.findViewById(ViewIds.searchSrcText);
        searchTextView.setDropDownHeight((int) readerActivity.getResources().getDimension(Dimens.searchSuggestionHeight));

        searchView.setQueryHint(readerActivity.getString(Strings.searchHint));
        // Created with no cursor; the first rows arrive through swapResults.
        SearchSuggestionAdapter suggestionAdapter = new SearchSuggestionAdapter(
                readerActivity, searchView, LayoutRes.searchSuggestionItem, null, FLAG_REGISTER_CONTENT_OBSERVER, resultClickListener);

        searchView.setSuggestionsAdapter(suggestionAdapter);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // The running search. An edit, which every new query starts with, cancels it, so its
            // results never fill the dropdown after that.
            private AsyncTask<String, Integer, ArrayList<SearchResult>> searchTask;

            @Override
            public boolean onQueryTextSubmit(String query) {
                try {
                    search(query);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                InputMethodManager imm = (InputMethodManager) readerActivity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                return true;
            }

            private void search(String query) {
                // An empty query starts no scan, but onQueryTextSubmit still hides the keyboard.
                if (query.isEmpty()) {
                    return;
                }

                ArrayList<SearchResult> results = new ArrayList<>();
                // A single placeholder result with -1, the value bindView shows as search in
                // progress, fills the dropdown until the scan finishes.
                results.add(new SearchResult(-1, null, null));

                MatrixCursor resultCursor = new MatrixCursor(new String[]{BaseColumns._ID, ""});
                for (int i = 0; i < results.size(); i++) {
                    resultCursor.addRow(new Object[]{i, ""});
                }

                suggestionAdapter.swapResults(resultCursor, results);

                // Run on the thread pool so the scan does not queue behind other AsyncTasks;
                // onPostExecute then runs on the main thread.
                searchTask = new AsyncTask<String, Integer, ArrayList<SearchResult>>() {

                    @Override
                    protected ArrayList<SearchResult> doInBackground(String[] commands) {
                        String queryString = query.toLowerCase();
                        ArrayList<SearchResult> searchResults = new ArrayList<>();

                        // One try covers the whole scan, so an error reading any spine file ends
                        // it and returns the matches found so far.
                        try {
                            for (int i = 0; i < readerActivity.bookData.getSpineCount(); i++) {
                                String page = AppUtils.readText(readerActivity.bookData.getSpineFile(i));

                                // Remove the head section so it is not searched
                                page = page.replaceAll("<head>(?:.|\\n|\\r)+?</head>", "");

                                // Tags are removed before matching so markup never matches;
                                // offsets and snippets refer to the text with tags removed.
                                page = page.replaceAll("<[^>]+>", "");
                                page = page.toLowerCase();

                                int idx = page.indexOf(queryString);
                                while (idx >= 0) {

                                    if (idx > -1) {
                                        // Up to 20 characters of context are taken before the
                                        // match, fewer near the start: a match at index 5 starts
                                        // the snippet at 0.
                                        int before = 20;
                                        if (idx <= before) {
                                            before = idx;
                                        }

                                        int start = idx - before;
                                        int end = idx + query.length() + 40;

                                        // If 40 characters of trailing context would reach the end
                                        // of the text, the snippet stops at the end of the match
                                        // instead: in a 100-character page, a 4-character match at
                                        // 80 gives the range 60 to 84.
                                        if (end >= page.length()) {
                                            end = idx + query.length();
                                        }

                                        String snippet = page.substring(start, end);
                                        SearchResult result = new SearchResult(i, query, snippet);
                                        searchResults.add(result);
                                    }

                                    // Searching again from one past the last match finds
                                    // overlapping matches too: the query aa in aaa yields two
                                    // results.
                                    idx++;
                                    idx = page.indexOf(query.toLowerCase(), idx);
                                }
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }

                        return searchResults;
                    }

                    @Override
                    protected void onPostExecute(ArrayList<SearchResult> searchResults) {

                        // A placeholder with -2, which bindView shows as no results, keeps one row
                        // in the dropdown.
                        if (searchResults.size() == 0) {
                            searchResults.add(new SearchResult(-2, null, null));
                        }

                        MatrixCursor resultCursor = new MatrixCursor(new String[]{BaseColumns._ID, ""});
                        for (int i = 0; i < searchResults.size(); i++) {
                            resultCursor.addRow(new Object[]{i, ""});
                        }

                        suggestionAdapter.swapResults(resultCursor, searchResults);
                    }

                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (searchTask != null) {
                    // Passing false lets a scan that is already running continue on its thread
                    // rather than interrupting it.
                    searchTask.cancel(false);
                }
                // Any edit clears the dropdown, including the placeholder, until the next submit.
                suggestionAdapter.swapResults(
                        new MatrixCursor(new String[]{BaseColumns._ID, ""}), new ArrayList<>()
                );
                return true;
            }
        });
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // A cursor position past the end of results throws, and the error is only logged.
        try {
            // Get the current search result
            SearchResult result = results.get(cursor.getPosition());
            View resultContainer = view.findViewById(ViewIds.searchResultContainer);

            TextView snippetView = view.findViewById(ViewIds.searchResultSnippet);
            TextView pageView = view.findViewById(ViewIds.searchResultPage);

            // The negative sentinel rows get no click listener. A recycled row drops the page and
            // the listener of the result it showed before.
            pageView.setText("");
            resultContainer.setOnClickListener(null);
            resultContainer.setClickable(false);
            if (result.pageIndex == -1) {
                snippetView.setText(Strings.searchInProgress);
            }
            else if (result.pageIndex == -2) {
                snippetView.setText("No results");
            }
            else {
                snippetView.setText(result.getSnippet());
                // Shown one-based: pageIndex 0 displays 1.
                pageView.setText("" + ( result.pageIndex + 1));

                resultContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // After the result goes to the listener, the query is cleared without
                        // submitting and the search view collapses to its icon.
                        resultClickListener.onResultClick(result);
                        searchView.setQuery("", false);
                        searchView.setIconified(true);
                    }
                });
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void swapResults(Cursor newCursor, ArrayList<SearchResult> results) {

        try {
            this.results = results;
            // results is set first so rows bound for the new cursor read the matching list;
            // changeCursor also closes the previous cursor.
            super.changeCursor(newCursor);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // First find the view for auto complete
        AutoCompleteTextView searchTextView =
                searchView.findViewById(ViewIds.searchSrcText);

        // Now set its dropdown height
        int maxEntriesToShow = results.size() <= 3 ? results.size(): 3;
        // Height is one entry's height times the result count, capped at 3: one placeholder gives
        // one entry, five results give three, and an empty list gives 0.
        searchTextView.setDropDownHeight((int) mContext.getResources().getDimension(Dimens.searchSuggestionHeight) * maxEntriesToShow);
    }

    public interface OnResultClickListener {
        /**
         * Called with the chosen result when a row holding a real result is tapped.
         */
        public void onResultClick(SearchResult result);
    }
}
