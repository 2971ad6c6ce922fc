/*
 * Loads a user's book list and keeps the user's list display choices. startRequest posts a
 * form-encoded query to url through an HttpPostTask. Its callback sorts each reply into error,
 * fallback or success. A successful reply is written to cacheFile, and loadInBackground then
 * parses that file on a worker thread into Book objects, which reach the listener on the UI
 * thread. Subclasses change only cacheFile, url, buildRequestQuery and readCachedArray. Static
 * helpers store per-user sort, filter and downloaded-only choices in preferences, filter and sort
 * lists, and build a toolbar listener that reads and writes those choices.
 */
package app.booklist;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.bramelia.android.booklist.Services.BookDownloadService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.Book;
import app.resources.R;
import session.UserSession;
import app.util.AppUtils;
import app.util.HttpPostTask;
import app.util.PreferenceHelper;

public class BookListLoader {
    protected Context context;
    protected UserSession account;
    protected BookListListener listener;
    /**
     * Where replies are written and the only source fetchBooks reads; a reply is parsed from this
     * file, not from memory.
     */
    protected File cacheFile;
    /**
     * Null until startRequest runs; each request replaces it with a new task.
     */
    protected HttpPostTask task;
    protected String url;

    public BookListLoader(Context context, UserSession account, BookListListener listener) {
        this.context = context;
        this.account = account;
        this.listener = listener;
        // Default cache path: a per-user folder under the storage directory. For user 42, the
        // names passed to toFileName are 42 and 42_booklist.JSON.
        cacheFile = new File(AppUtils.getStorageDir(context),
                AppUtils.toFileName(account.userId) + File.separator
                        + AppUtils.toFileName(account.userId + "_booklist.JSON"));
        url = "https://apiv2.bookshelf.example/legacy/get_library_synopsis";
    }

    /**
     * Parsing runs off the UI thread, and the result is posted back with runOnUiThread. context
     * must therefore be an Activity.
     */
    private void loadInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // fetchBooks catches its own exceptions and returns null, so an unreadable
                    // cache reaches the listener as onLoaded(null), not as onError.
                    ArrayList<Book> books = fetchBooks();
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The listener is checked when the posted runnable executes on the UI
                            // thread, not when the worker finishes.
                            if (listener != null) {
                                listener.onLoaded(books);
                            }
                        }
                    });
                } catch (final Exception e) {
                    // fetchBooks catches its own failures, so this path handles only exceptions
                    // thrown outside it on the worker thread.
                    e.printStackTrace();
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onError(e.getMessage());
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Reads the array through readCachedArray and wraps each element in a Book, keeping the file's
     * order. An empty array gives an empty list. Any failure, whether a missing file, bad JSON or
     * a Book constructor that throws, returns null instead of a partial list.
     */
    protected ArrayList<Book> fetchBooks() {
        try {
            ArrayList<Book> bookList = new ArrayList<>();
            JSONArray bookArray = readCachedArray();
            for(int i = 0; i < bookArray.length(); i++){
                JSONObject bookJson = bookArray.getJSONObject(i);
                Book book = new Book(context, account, bookJson);
                bookList.add(book);

            }
            return bookList;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Default format: the whole file is one top-level JSON array; subclasses override this to
     * unwrap a field of an object.
     */
    protected JSONArray readCachedArray() throws JSONException {
        return new JSONArray(AppUtils.readFile(cacheFile));
    }

    /**
     * Uri.Builder percent-encodes every value, and getEncodedQuery returns the name=value pairs
     * joined by & without a leading question mark. offset 0 with maxrows 9999 asks for the whole
     * list in one page. Prefixing with "" turns a null Build value into the text null.
     */
    protected String buildRequestQuery() {
        Uri.Builder builder = new Uri.Builder()
                .appendQueryParameter("api_signature", "abcdefghijklmnopqrstuvwxyz0123456789")
                .appendQueryParameter("user_id", account.userId)
                .appendQueryParameter("login_key", account.loginKey)
                .appendQueryParameter("offset", "0")
                .appendQueryParameter("maxrows", "9999")
                .appendQueryParameter("os", "" + Build.VERSION.RELEASE)
                .appendQueryParameter("manufacturer", "" + Build.MANUFACTURER);

        return builder.build().getEncodedQuery();
    }

    /**
     * Builds the query now, at task creation, so it reflects the account as it is when
     * startRequest runs.
     */
    private HttpPostTask createTask() {
        String queryString = buildRequestQuery();
        HttpPostTask.Callback callback = new HttpPostTask.Callback() {
            @Override
            public void onResult(String data, String error) {
                // onFinish fires first for every reply, before any error or load callback.
                if (listener != null) {
                    listener.onFinish();
                }
                if (data != null && data.contains("partner-library.example")) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String url = jsonObject.getString("url");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (data == null && cacheFile.exists()) {
                    loadCacheIfExists();
                } else if (data == null) {
                    if (listener != null) {
                        listener.onError(context.getString(R.Strings.loadFailedMessage));
                    }
                } else if (data.equals("invalid") || data.contains("\"error\"")) {
                    if (listener != null) {
                        listener.onError(context.getString(R.Strings.invalidResponseMessage));
                    }
                } else {
                    // Writing must come before loadInBackground, because the worker reads the
                    // file, not data. A reply that is not valid JSON still replaces the cache and
                    // then parses to null.
                    AppUtils.writeFile(data, cacheFile);
                    loadInBackground();
                }
            }
        };

        return new HttpPostTask(queryString, callback);
    }

    /**
     * cancel(true) may interrupt the running request. Any exception is caught and printed,
     * including the NullPointerException thrown when no request has started yet.
     */
    public void cancelTask() {
        try {
            task.cancel(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Per-user flag, toggled through setDownloadedOnly.
     */
    public static boolean isDownloadedOnly(Context context, String userId) {
        return PreferenceHelper.getBoolean(context, "BOOKLIST_TAG_DOWNLOADEDONLY", userId);
    }

    /**
     * A stored 0 counts as unset and becomes 1. The menu stores 1 for default order, 2 for title
     * and 3 for author, and sortBooks reads the same codes.
     */
    public static int getSort(Context context, String userId) {
        int bookSort = PreferenceHelper.getInt(context, "BOOKLIST_TAG_SORT", userId);
        if (bookSort == 0)
            bookSort = 1;

        return bookSort;
    }

    /**
     * Each call first resets the stored filter to 0 and the sort to 1, so choices saved earlier do
     * not survive building a new listener. The returned listener sends the options item to
     * onMenuItemClick after checking the saved choices. It saves the value of a filter or sort
     * item and then calls onExtraItemClick, and passes any other item straight to onMenuItemClick.
     */
    public static Toolbar.OnMenuItemClickListener createToolbarListener(final Context context,
                                                                        final String userId,
                                                                        final Toolbar toolbar,
                                                                        final MenuItemListener listener) {
        setFilter(context, userId, 0);
        BookListLoader.saveSortOrder(context, userId, 1);

        return new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();

                if (itemId == R.ViewIds.menuListOptions) {
                    // mark the stored sort order and filter as checked
                    int sort = BookListLoader.getSort(context, userId);
                    Menu menu = toolbar.getMenu();
                    // A sort value outside 1 to 3 leaves every sort item unchecked.
                    if (sort == 2)
                        menu.findItem(R.ViewIds.menuSortTitle).setChecked(true);
                    else if (sort == 3)
                        menu.findItem(R.ViewIds.menuSortAuthor).setChecked(true);
                    else if (sort == 1)
                        menu.findItem(R.ViewIds.menuSortDefault).setChecked(true);

                    int filter = BookListLoader.getFilter(context, userId);
                    // Filter values with no case here (11, 34, 42, negatives, or anything above
                    // 43) leave every filter item unchecked.
                    switch (filter) {
                        case 0:
                            menu.findItem(R.ViewIds.menuFilter0).setChecked(true);
                            break;
                        case 1:
                            menu.findItem(R.ViewIds.menuFilter1).setChecked(true);
                            break;
                        case 2:
                            menu.findItem(R.ViewIds.menuFilter2).setChecked(true);
                            break;
                        case 3:
                            menu.findItem(R.ViewIds.menuFilter3).setChecked(true);
                            break;
                        case 4:
                            menu.findItem(R.ViewIds.menuFilter4).setChecked(true);
                            break;
                        case 5:
                            menu.findItem(R.ViewIds.menuFilter5).setChecked(true);
                            break;
                        case 6:
                            menu.findItem(R.ViewIds.menuFilter6).setChecked(true);
                            break;
                        case 7:
                            menu.findItem(R.ViewIds.menuFilter7).setChecked(true);
                            break;
                        case 8:
                            menu.findItem(R.ViewIds.menuFilter8).setChecked(true);
                            break;
                        case 9:
                            menu.findItem(R.ViewIds.menuFilter9).setChecked(true);
                            break;
                        case 10:
                            menu.findItem(R.ViewIds.menuFilter10).setChecked(true);
                            break;
                        case 12:
                            menu.findItem(R.ViewIds.menuFilter12).setChecked(true);
                            break;
                        case 13:
                            menu.findItem(R.ViewIds.menuFilter13).setChecked(true);
                            break;
                        case 14:
                            menu.findItem(R.ViewIds.menuFilter14).setChecked(true);
                            break;
                        case 15:
                            menu.findItem(R.ViewIds.menuFilter15).setChecked(true);
                            break;
                        case 16:
                            menu.findItem(R.ViewIds.menuFilter16).setChecked(true);
                            break;
                        case 17:
                            menu.findItem(R.ViewIds.menuFilter17).setChecked(true);
                            break;
                        case 18:
                            menu.findItem(R.ViewIds.menuFilter18).setChecked(true);
                            break;
                        case 19:
                            menu.findItem(R.ViewIds.menuFilter19).setChecked(true);
                            break;
                        case 20:
                            menu.findItem(R.ViewIds.menuFilter20).setChecked(true);
                            break;
                        case 21:
                            menu.findItem(R.ViewIds.menuFilter21).setChecked(true);
                            break;
                        case 22:
                            menu.findItem(R.ViewIds.menuFilter22).setChecked(true);
                            break;
                        case 23:
                            menu.findItem(R.ViewIds.menuFilter23).setChecked(true);
                            break;
                        case 24:
                            menu.findItem(R.ViewIds.menuFilter24).setChecked(true);
                            break;
                        case 25:
                            menu.findItem(R.ViewIds.menuFilter25).setChecked(true);
                            break;
                        case 26:
                            menu.findItem(R.ViewIds.menuFilter26).setChecked(true);
                            break;
                        case 27:
                            menu.findItem(R.ViewIds.menuFilter27).setChecked(true);
                            break;
                        case 28:
                            menu.findItem(R.ViewIds.menuFilter28).setChecked(true);
                            break;
                        case 29:
                            menu.findItem(R.ViewIds.menuFilter29).setChecked(true);
                            break;
                        case 30:
                            menu.findItem(R.ViewIds.menuFilter30).setChecked(true);
                            break;
                        case 31:
                            menu.findItem(R.ViewIds.menuFilter31).setChecked(true);
                            break;
                        case 32:
                            menu.findItem(R.ViewIds.menuFilter32).setChecked(true);
                            break;
                        case 33:
                            menu.findItem(R.ViewIds.menuFilter33).setChecked(true);
                            break;
                        case 35:
                            menu.findItem(R.ViewIds.menuFilter35).setChecked(true);
                            break;
                        case 36:
                            menu.findItem(R.ViewIds.menuFilter36).setChecked(true);
                            break;
                        case 37:
                            menu.findItem(R.ViewIds.menuFilter37).setChecked(true);
                            break;
                        case 38:
                            menu.findItem(R.ViewIds.menuFilter38).setChecked(true);
                            break;
                        case 39:
                            menu.findItem(R.ViewIds.menuFilter39).setChecked(true);
                            break;
                        case 40:
                            menu.findItem(R.ViewIds.menuFilter40).setChecked(true);
                            break;
                        case 41:
                            menu.findItem(R.ViewIds.menuFilter41).setChecked(true);
                            break;
                        case 43:
                            menu.findItem(R.ViewIds.menuFilter43).setChecked(true);
                            break;
                    }

                    // Marking does not consume the click; the caller still receives the options
                    // item.
                    return listener.onMenuItemClick(item);

                }

                // Checked in order, and the first matching id wins. Every filter number marked by
                // the switch above has a branch here, which stores that number and then notifies
                // onExtraItemClick.
                if (itemId == R.ViewIds.menuFilter0) {
                    BookListLoader.setFilter(context, userId, 0);
                    return listener.onExtraItemClick(item);
                } else if (itemId == R.ViewIds.menuFilter1) {
                    BookListLoader.setFilter(context, userId, 1);
                    return listener.onExtraItemClick(item);
                } else if (itemId == R.ViewIds.menuFilter4) {
                    BookListLoader.setFilter(context, userId, 4);
                    return listener.onExtraItemClick(item);
                } else if (itemId == R.ViewIds.menuFilter28) {
                    BookListLoader.setFilter(context, userId, 28);
                    return listener.onExtraItemClick(item);
                } else if (itemId == R.ViewIds.menuFilter30) {
                    BookListLoader.setFilter(context, userId, 30);
                    return listener.onExtraItemClick(item);
                } else if (itemId == R.ViewIds.menuFilter8) {
                    BookListLoader.setFilter(context, userId, 8);
                    return listener.onExtraItemClick(item);
                } else if (itemId == R.ViewIds.menuFilter10) {
                    BookListLoader.setFilter(context, userId, 10);
                    return listener.onExtraItemClick(item);
                } else if (itemId == R.ViewIds.menuFilter35) {
                    BookListLoader.setFilter(context, userId, 35);
                    return listener.onExtraItemClick(item);
                } else if (itemId == R.ViewIds.menuFilter37) {
                    BookListLoader.setFilter(context, userId, 37);
                    return listener.onExtraItemClick(item);
                } else if (itemId == R.ViewIds.menuFilter13) {
                    BookListLoader.setFilter(context, userId, 13);
                    return listener.onExtraItemClick(item);
                } else if (itemId == R.ViewIds.menuFilter7) {
                    BookListLoader.setFilter(context, userId, 7);
                    return listener.onExtraItemClick(item);
                } else if (itemId == R.ViewIds.menuFilter9) {
                    BookListLoader.setFilter(context, userId, 9);
                    return listener.onExtraItemClick(item);
                } else if (itemId == R.ViewIds.menuFilter14) {
                    BookListLoader.setFilter(context, userId, 14);
                    return listener.onExtraItemClick(item);
                } else if (itemId == R.ViewIds.menuFilter15) {
                    BookListLoader.setFilter(context, userId, 15);
                    return listener.onExtraItemClick(item);
                } else if (itemId == R.ViewIds.menuFilter33) {
                    BookListLoader.setFilter(context, userId, 33);
                    return listener.onExtraItemClick(item);
                } else if (itemId == R.ViewIds.menuFilter5) {
                    BookListLoader.setFilter(context, userId, 5);
                    return listener.onExtraItemClick(item);
                } else if (itemId == R.ViewIds.menuFilter16) {
                    BookListLoader.setFilter(context, userId, 16);
                    return listener.onExtraItemClick(item);
                } else if (itemId == R.ViewIds.menuFilter18) {
                    BookListLoader.setFilter(context, userId, 18);
                    return listener.onExtraItemClick(item);
                } else if (itemId == R.ViewIds.menuFilter17) {
                    BookListLoader.setFilter(context, userId, 17);
                    return listener.onExtraItemClick(item);
                } else if (itemId == R.ViewIds.menuFilter29) {
                    BookListLoader.setFilter(context, userId, 29);
                    return listener.onExtraItemClick(item);
                } else if (itemId == R.ViewIds.menuFilter36) {
                    BookListLoader.setFilter(context, userId, 36);
                    return listener.onExtraItemClick(item);
                } else if (itemId == R.ViewIds.menuFilter21) {
                    BookListLoader.setFilter(context, userId, 21);
                    return listener.onExtraItemClick(item);
                } else if (itemId == R.ViewIds.menuFilter22) {
                    BookListLoader.setFilter(context, userId, 22);
                    return listener.onExtraItemClick(item);
                } else if (itemId == R.ViewIds.menuFilter23) {
                    BookListLoader.setFilter(context, userId, 23);
                    return listener.onExtraItemClick(item);
                } else if (itemId == R.ViewIds.menuFilter43) {
                    BookListLoader.setFilter(context, userId, 43);
                    return listener.onExtraItemClick(item);
                } else if (itemId == R.ViewIds.menuFilter38) {
                    BookListLoader.setFilter(context, userId, 38);
                    return listener.onExtraItemClick(item);
                } else if (itemId == R.ViewIds.menuFilter3) {
                    BookListLoader.setFilter(context, userId, 3);
                    return listener.onExtraItemClick(item);
                } else if (itemId == R.ViewIds.menuFilter40) {
                    BookListLoader.setFilter(context, userId, 40);
                    return listener.onExtraItemClick(item);
                } else if (itemId == R.ViewIds.menuFilter39) {
                    BookListLoader.setFilter(context, userId, 39);
                    return listener.onExtraItemClick(item);
                } else if (itemId == R.ViewIds.menuFilter31) {
                    BookListLoader.setFilter(context, userId, 31);
                    return listener.onExtraItemClick(item);
                } else if (itemId == R.ViewIds.menuFilter6) {
                    BookListLoader.setFilter(context, userId, 6);
                    return listener.onExtraItemClick(item);
                } else if (itemId == R.ViewIds.menuFilter19) {
                    BookListLoader.setFilter(context, userId, 19);
                    return listener.onExtraItemClick(item);
                } else if (itemId == R.ViewIds.menuFilter24) {
                    BookListLoader.setFilter(context, userId, 24);
                    return listener.onExtraItemClick(item);
                } else if (itemId == R.ViewIds.menuFilter20) {
                    BookListLoader.setFilter(context, userId, 20);
                    return listener.onExtraItemClick(item);
                } else if (itemId == R.ViewIds.menuFilter25) {
                    BookListLoader.setFilter(context, userId, 25);
                    return listener.onExtraItemClick(item);
                } else if (itemId == R.ViewIds.menuFilter26) {
                    BookListLoader.setFilter(context, userId, 26);
                    return listener.onExtraItemClick(item);
                } else if (itemId == R.ViewIds.menuFilter2) {
                    BookListLoader.setFilter(context, userId, 2);
                    return listener.onExtraItemClick(item);
                } else if (itemId == R.ViewIds.menuFilter12) {
                    BookListLoader.setFilter(context, userId, 12);
                    return listener.onExtraItemClick(item);
                } else if (itemId == R.ViewIds.menuFilter27) {
                    BookListLoader.setFilter(context, userId, 27);
                    return listener.onExtraItemClick(item);
                } else if (itemId == R.ViewIds.menuFilter32) {
                    BookListLoader.setFilter(context, userId, 32);
                    return listener.onExtraItemClick(item);
                } else if (itemId == R.ViewIds.menuFilter41) {
                    BookListLoader.setFilter(context, userId, 41);
                    return listener.onExtraItemClick(item);
                } else if (itemId == R.ViewIds.menuSortDefault) {
                    // Sort items store 1, 2 or 3, matching the codes read by getSort and
                    // sortBooks.
                    BookListLoader.saveSortOrder(context, userId, 1);
                    return listener.onExtraItemClick(item);
                } else if (itemId == R.ViewIds.menuSortTitle) {
                    BookListLoader.saveSortOrder(context, userId, 2);
                    return listener.onExtraItemClick(item);
                } else if (itemId == R.ViewIds.menuSortAuthor) {
                    BookListLoader.saveSortOrder(context, userId, 3);
                    return listener.onExtraItemClick(item);
                } else if (itemId == R.ViewIds.menuFilter1) {
                    BookListLoader.setDownloadedOnly(context, userId, !BookListLoader.isDownloadedOnly(context, userId));
                    return listener.onExtraItemClick(item);
                }

                // Ids matched by no branch fall through to the caller unchanged.
                return listener.onMenuItemClick(item);
            }
        };
    }

    /**
     * onMenuItemClick receives the options item and unhandled items; onExtraItemClick receives
     * filter and sort items after their value is saved. Either return value goes back to the
     * Toolbar.
     */
    public interface MenuItemListener {
        boolean onMenuItemClick(MenuItem item);
        boolean onExtraItemClick(MenuItem item);
    }

    /**
     * onStart is called after the request task starts, and onFinish when any reply arrives.
     * onLoaded or onError may follow. Those that come from loadInBackground run on the UI thread,
     * and onLoaded may receive null.
     */
    public interface BookListListener {
        void onStart();
        void onFinish();
        void onError(String error);
        void onLoaded(ArrayList<Book> bookList);
    }

    /**
     * Stored per user under the same key that getSort reads.
     */
    public static void saveSortOrder(Context context, String userId, int sortOrder){
        PreferenceHelper.putInt(context, sortOrder, "BOOKLIST_TAG_SORT", userId);

    }

    public static ArrayList<Book> filterRegular(ArrayList<Book> books, int sortKey){
        //first filter regular book (not tagged, not featured)
        ArrayList<Book> filteredList = new ArrayList<>();
        // An empty input returns null, not an empty list, and a null input throws; the same holds
        // for filterTagged, filterFeatured and copyList.
        if (books.isEmpty()) {
            return null;
        } else {
            for (int i = 0; i < books.size(); i++) {
                // The section is compared with the text null, so a section that is a null
                // reference would throw here.
                if (!books.get(i).getSection().equals("null")
                        && books.get(i).isFeatured() == false
                        && books.get(i).isTagged() == false) {
                    filteredList.add(books.get(i));
                }
            }
        }
        return filteredList;
    }

    /**
     * Tags arrive as text such as ["Fiction","Kids"]. Quotes and brackets are stripped and the
     * rest is split on commas. Each part must equal a search term ignoring case, with no trimming:
     * ["Fiction", "Kids"] yields " Kids", which does not match kids. A book is added once, at its
     * first matching tag. Null input gives null, and empty input gives an empty list.
     */
    public static ArrayList<Book> filterByTags(ArrayList<Book> books, String... textToCompare) {
        if (books == null)
            return null;

        ArrayList<Book> filteredList = new ArrayList<>();

        for(int i = 0; i < books.size(); i++){
            // getTags must not return null, because replace is called on it directly.
            String tempTag = books.get(i).getTags();

            // Stripping works per character, so a quote or bracket inside a tag name is removed as
            // well.
            tempTag = tempTag.replace("\"", "");
            tempTag = tempTag.replace("[", "");
            tempTag = tempTag.replace("]", "");
            String[] splitTag = tempTag.split(",");
            for(String tag : splitTag){
                if(containsIgnoreCase(tag, textToCompare)) {
                    filteredList.add(books.get(i));
                    break;
                }
            }

        }
        return filteredList;
    }

    /**
     * Keeps a book when its download status is 2 and its file exists. Because && binds tighter
     * than ||, a book with id zzzzdummy is kept whatever its status. The status is looked up for
     * every book, including that one. Null input returns null.
     */
    public static ArrayList<Book> filterDownloaded(Context context, ArrayList<Book> books, UserSession account){
        if (books == null)
            return null;

        ArrayList<Book> list = new ArrayList<>();
        for (int i = 0; i < books.size(); i++) {
            Book book = books.get(i);
            int status = BookDownloadService.checkBookStatus(context, account.userId, book.getBookId());
            if (book.getBookId().equalsIgnoreCase("zzzzdummy") ||
                    status == 2 && book.getFile().exists()) {
                list.add(book);
            }
        }

        return list;
    }

    /**
     * Keeps only books for which isTagged is true, in input order.
     */
    public static ArrayList<Book> filterTagged(ArrayList<Book> books, int sortKey){
            ArrayList<Book> filteredList = new ArrayList<>();
            if (books.isEmpty()) {
                return null;
            } else {
                for (int i = 0; i < books.size(); i++) {
                    if (books.get(i).isTagged()) {
                        filteredList.add(books.get(i));
                    }
                }
            }
            return filteredList;
    }

    /**
     * Keeps only books for which isFeatured is true, in input order.
     */
    public static ArrayList<Book> filterFeatured(ArrayList<Book> books, int sortKey){
        ArrayList<Book> filteredList = new ArrayList<>();
        if (books.isEmpty()) {
            return null;
        } else {
            for (int i = 0; i < books.size(); i++) {
                if (books.get(i).isFeatured()) {
                    filteredList.add(books.get(i));
                }
            }
        }
        return filteredList;
    }

    /**
     * Returns a new list holding the same Book objects, so changes to either list's order do not
     * affect the other.
     */
    public static ArrayList<Book> copyList(ArrayList<Book> books, int sortKey){
        ArrayList<Book> filteredList = new ArrayList<>();
        if (books.isEmpty()) {
            return null;
        } else {
            filteredList = new ArrayList<>(books);
        }
        return filteredList;
    }

    /**
     * Rebuilds the map on every call. Entries of the second array are the keys and entries of the
     * first are the values, so if codes[0] is x and languages[0] is y, lookupLabel(x) returns y.
     * An unknown key returns null.
     */
    public static String lookupLabel(Context context, String key){
        String[] languages = context.getResources().getStringArray(R.LayoutIds.firstLayoutId);
        String[] codes = context.getResources().getStringArray(R.LayoutIds.secondLayoutId);
        Map<String, String> map = buildMap(languages, codes);
        return map.get(key);
    }

    // maps keys[i] to values[i]
    private static Map<String, String> buildMap(String[] values, String[] keys){
        // Loops over values.length, so a keys array shorter than values throws, and extra keys are
        // ignored. With duplicate keys, the later index wins.
        Map<String, String> map = new HashMap<>();
        for(int i = 0; i < values.length; i++){
            map.put(keys[i], values[i]);
        }
        return map;
    }

    /**
     * Whole-string equality ignoring case, not a substring search; an empty list gives false.
     */
    private static boolean containsIgnoreCase(String str, String[] list) {
        for (String searchStr : list) {
            if (str.equalsIgnoreCase(searchStr))
                return true;
        }
        return false;
    }

    /**
     * Returns the number stored by setFilter; createToolbarListener uses it to mark the matching
     * menu item.
     */
    public static int getFilter(Context context, String userId) {
        return PreferenceHelper.getInt(context, "BOOKLIST_TAG_FILTER", userId);
    }
    /**
     * Sorts a copy, so the caller's list keeps its order. Key 3 compares authors and key 2 titles,
     * ignoring case. Any other key makes every pair equal, and because Collections.sort is stable
     * the input order is kept. A null author or title throws.
     */
    public static ArrayList<Book> sortBooks(ArrayList<Book> books, int sortKey) {
        if (books == null)
            return null;

        ArrayList<Book> list = new ArrayList<>(books);
        Collections.sort(list, new Comparator<Book>() {
            @Override
            public int compare(Book one, Book two) {
                String str1 = "";
                String str2 = "";

                if (sortKey == 3) {
                    str1 = one.getAuthor();
                    str2 = two.getAuthor();
                } else if (sortKey == 2) {
                    str1 = one.getTitle();
                    str2 = two.getTitle();
                } else {
                    return 0;
                }
                return str1.compareToIgnoreCase(str2);
            }
        });
        return list;
    }

    public static void setDownloadedOnly(Context context, String userId, boolean onlyDownloaded) {
        // Stored per user and read back by isDownloadedOnly.
        PreferenceHelper.putBoolean(context, onlyDownloaded, "BOOKLIST_TAG_DOWNLOADEDONLY", userId);
    }

    public static void setFilter(Context context, String userId, int filterId) {
        // Stored per user and read back by getFilter.
        PreferenceHelper.putInt(context, filterId, "BOOKLIST_TAG_FILTER", userId);
    }

    /**
     * Starts a fresh request; a previous task is replaced without being cancelled.
     */
    public void reload() {
        startRequest();
    }

    /**
     * Parses the cached list without any network call; if no file exists, no callback is made.
     */
    public void loadCacheIfExists() {
        if (cacheFile.exists()) {
            loadInBackground();
        }
    }

    /**
     * THREAD_POOL_EXECUTOR lets requests run in parallel instead of on AsyncTask's serial default.
     * url is passed as the task's execute parameter.
     */
    public void startRequest() {
        task = createTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);

        if (listener != null) {
            listener.onStart();
        }
    }
}
