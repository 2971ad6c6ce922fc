/*
 * Builds the home tab inside the book list activity: a grid of recently opened books, optional
 * horizontal top and bottom shelves filled by two book loaders, an optional promotion image
 * fetched over HTTP, and a search box in the activity's shared toolbar. The layout is inflated in
 * onCreateView and wired in onViewCreated. onResume refills the recents grid, listens for download
 * broadcasts and gives the activity a listener that rebuilds search suggestions, and onPause
 * undoes both registrations. When the app name string equals "PIDL", a separate layout is used and
 * the recents grid is never refilled.
 */
package app.booklist.tabs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.booklist.BookActions;
import app.booklist.BookListLoader;
import app.booklist.EditorsBookList;
import app.booklist.RecommendedBookList;
import app.resources.AppTheme;
import app.resources.BoolRes;
import resources.DimenRes;
import resources.LayoutIds;
import app.resources.MenuRes;
import app.resources.Strings;
import app.resources.ViewIds;
import app.util.AppUtils;
import app.util.PreferenceHelper;

import booklist.BooklistAdapter;
import booklist.RecentBooklistAdapter;
import booklist.SearchSuggestionAdapter;

import com.bramelia.android.booklist.Activties.BeaconActivity;
import com.bramelia.android.booklist.Activties.BooklistActivity;
import com.bramelia.android.booklist.Services.BeaconService;
import com.google.gson.Gson;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import model.Book;
import model.Promo;
import model.PromoResponse;

import api.ApiService;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import retrofit2.converter.gson.GsonConverterFactory;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class BooklistHomeFragment extends Fragment {

    /**
     * Host activity, cached in onCreateView; its loginInfo, book list and loader are read
     * throughout, and the cast fails with ClassCastException if the fragment is hosted anywhere
     * else.
     */
    private BooklistActivity activity;
    private RecyclerView bookGrid;
    /**
     * Created in setupBookGrid, so reloadBooks and search clicks depend on the view having been
     * set up first.
     */
    private BookActions bookController;
    private static int isStoreMode;
    private Toolbar toolbar;
    SwipeRefreshLayout refreshLayout;
    View rootView;
    /**
     * Replaced with a fresh list on every successful promotion response; only its first entry is
     * used.
     */
    ArrayList<Promo> promoItems;
    ImageView promoImage;


    /**
     * Registered in onResume and unregistered in onPause, so download broadcasts only refresh the
     * recents grid while the tab is in the foreground.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!getContext().getString(Strings.appName).equals("PIDL"))
                reloadBooks();
        }
    };

    // Rebuilds the search suggestions once the activity's book list has loaded
    private final BookListLoader.BookListListener bookListListener = new BookListLoader.BookListListener() {
        @Override
        public void onError(String message) {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onLoaded(ArrayList<Book> listItems) {
            setupSearchView();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (BooklistActivity) getActivity();
        // Forces light mode for the whole app each time this view is created.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        // The "PIDL" variant uses its own layout, which also shows the logged-in user's full name.
        if (getContext().getString(Strings.appName).equals("PIDL")) {
            rootView = inflater.inflate(LayoutIds.fragmentHomePidl, container, false);

            ((TextView) rootView.findViewById(ViewIds.nameText)).setText(activity.loginInfo.fullname);
        } else
            rootView = inflater.inflate(LayoutIds.fragmentHome, container, false);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors the registration in onResume; clearing the field means the activity holds no
        // reference to this fragment's listener while it is paused.
        activity.unregisterReceiver(downloadReceiver);
        activity.booklistListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refills recents every time the tab returns to the foreground, so books opened or removed
        // elsewhere show up.
        reloadBooks();
        activity.registerReceiver(downloadReceiver, new IntentFilter("com.bramelia.android.Book_Download_Service"));
        activity.booklistListener = bookListListener;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        isStoreMode = PreferenceHelper.getIntFromFile(getContext(), "isStore");

        refreshLayout = rootView.findViewById(ViewIds.swipeRefresh);

        // Adjust view
        setupToolbar();
        // Order matters: setupToolbar sets the toolbar that setupSearchView reads, and
        // setupBookGrid creates bookController, which search clicks and reloadBooks use.
        setupBookGrid();
        setupSearchView();

        // Both shelves are built when either the promotions flag or the shelves flag is set.
        if (getResources().getBoolean(BoolRes.enablePromotions) || getResources().getBoolean(BoolRes.enableShelves)) {
            setupTopShelf();
            setupBottomShelf();
        }

        // "PIDL" builds with the dedicated shelf flag get only the top shelf.
        if (getResources().getString(Strings.appName).equals("PIDL") && getResources().getBoolean(BoolRes.enablePidlShelf)) {
            setupTopShelf();
        }

        if (getResources().getBoolean(BoolRes.enablePromotions)) { //to get the custom promotion image for home page
            loadPromoImage(rootView);
        }

        refreshLayout.setOnRefreshListener(this::refreshAll);
    }

    /**
     * Makes the promotion container visible, builds a Retrofit client for this one call and
     * fetches promotions asynchronously; Retrofit delivers the callback on the main thread, so the
     * image view can be updated directly.
     */
    private void loadPromoImage(View rootView) {
        getView().findViewById(ViewIds.promoContainer).setVisibility(View.VISIBLE);
        promoImage = rootView.findViewById(ViewIds.promoImage);
        ApiService apiService = new Retrofit.Builder()
                .baseUrl("https://api.books.example/legacy/")
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);

        Call<PromoResponse> call = apiService.getPromotions();

        call.enqueue(new Callback<PromoResponse>() {
            @Override
            public void onResponse(Call<PromoResponse> call, Response<PromoResponse> response) {

                // A null body (for example on a non-2xx response) or an empty list returns early,
                // leaving the container visible with no image loaded.
                if (response.body() == null || response.body().getPromos().isEmpty()) return;
                promoItems = new ArrayList<>(response.body().getPromos());

                String imageUrl = promoItems.get(0).getImageUrl();
                // Both Picasso's memory cache and the HTTP cache are bypassed, so an image changed
                // on the server under the same URL is fetched again on each load.
                Picasso.get().load(imageUrl)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(promoImage);

                Log.d("BooklistPromoFragment", "result: " + promoItems.get(0).getImageUrl());
            }

            @Override
            public void onFailure(Call<PromoResponse> call, Throwable t) {
                // Network failures are only logged; the container stays visible and empty.
                Log.d("BooklistPromoFragment", "error: " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Offline, the recents are not reloaded and the main list request is not restarted. The
     * spinner is always cleared at once, even before the restarted request has finished.
     */
    private void refreshAll() {
        if (isNetworkConnected()) {
            reloadBooks();
            activity.booklistLoader.startRequest();
        }

        refreshLayout.setRefreshing(false);
    }

    private boolean isNetworkConnected() {
        ConnectivityManager cm;
        cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network, for example in airplane mode, counts as disconnected.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();

        return isConnected;
    }

    // Toolbar navigation event
    private boolean onToolbarItemSelected(MenuItem item) {
        Log.d("BooklistFragmentHome", "onNavigationItemSelected: " + getResources().getString(Strings.appName));

        // Only the beacon item is handled, yet the method returns true for every item, marking all
        // toolbar clicks as consumed.
        if (item.getItemId() == ViewIds.menuBeacon) {
            // Without Bluetooth LE support, a dialog whose OK button does nothing but close it is
            // shown instead of opening the beacon screen.
            if (!BeaconService.isBluetoothLeSupported(getActivity())) {
                new MaterialAlertDialogBuilder(getActivity(), AppTheme.dialogTheme)
                        .setTitle(getString(Strings.beaconUnsupportedTitle))
                        .setMessage(getString(Strings.beaconUnsupportedMessage))
                        .setPositiveButton(getString(Strings.dialogOk), new NoOpDialogClickListener())
                        .show();
            } else {
                Intent newIntent = new Intent(getActivity(), BeaconActivity.class);
                // Login info is passed as a JSON string under the extra key the home screen
                // received it with, which is the key the receiver reads.
                newIntent.putExtras(activity.getIntent());
                startActivity(newIntent);
            }
        }

        return true;
    }


    private void reloadBooks() {
        // "PIDL" builds skip this, so their grid keeps the empty list installed in setupBookGrid.
        if (!getContext().getString(Strings.appName).equals("PIDL")) {

            // The cast relies on setupBookGrid having installed a RecentBooklistAdapter. Zero
            // recents shows the empty view and hides nothing else.
            ArrayList<Book> recents = bookController.loadRecents();
            ((RecentBooklistAdapter) bookGrid.getAdapter()).setBooks(recents);
            getView().findViewById(ViewIds.emptyRecentsView).setVisibility(recents.isEmpty() ? View.VISIBLE : View.GONE);
            // The grid was set to fixed size, so an adapter content change does not re-measure it;
            // this forces a fresh measure for the new row count.
            bookGrid.requestLayout();

        }
    }

    /**
     * Sets up the recommended-books shelf. Its container stays hidden until the loader delivers a
     * list, and book taps open a notification page only when the login allows promotions.
     */
    private void setupTopShelf() {

        Button promoBtn = getView().findViewById(ViewIds.topShelfMoreButton);
        // Show "More" promotion button only if this app has promotional feature
        if (activity.loginInfo.promotionsEnabled)
            promoBtn.setVisibility(View.VISIBLE);
        else
            promoBtn.setVisibility(View.GONE);
        promoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showPromotions();
            }
        });

        RecyclerView shelf = getView().findViewById(ViewIds.topShelfList);
        shelf.setNestedScrollingEnabled(false);
        shelf.setHasFixedSize(true);
        RecyclerView.LayoutManager grid = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        grid.setItemPrefetchEnabled(true);
        shelf.setLayoutManager(grid);
        BooklistAdapter.OnBookClickListener onBookClickListener = new BooklistAdapter.OnBookClickListener() {
            @Override
            public void onMenuClick(Book book, View view, RecyclerView.Adapter adapter) {

            }

            @Override
            public void onBookClick(Book book, ImageView imageView, RecyclerView.Adapter adapter) {
                if (activity.loginInfo.promotionsEnabled) {
                    activity.showNotificationPage(book.getId());
                }
            }
        };

        // Populate top shelf
        BookListLoader.BookListListener listener = new BookListLoader.BookListListener() {
            @Override
            public void onLoaded(ArrayList<Book> listItems) {

                // The loader can answer after the view has been destroyed; without this check
                // findViewById would run on a null view.
                if (getView() == null) return;

                getView().findViewById(ViewIds.topShelfContainer).setVisibility(View.VISIBLE);
                // Each delivery builds a new adapter, so a cached list followed by a network list
                // simply replaces the first.
                BooklistAdapter adapter = new BooklistAdapter(shelf, listItems, activity.loginInfo, onBookClickListener, true, true);

                shelf.setAdapter(adapter);

            }

            @Override
            public void onError(String message) {
                System.out.println("I am on Fail");
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }
        };

        // Cached data is shown first, if any, and the network request then refreshes it through
        // the same listener.
        BookListLoader loader = new RecommendedBookList(activity, activity.loginInfo, listener);
        loader.loadCacheIfExists();
        loader.startRequest();
    }

    /**
     * Same flow as setupTopShelf but for the editors' list; load errors are ignored, so a failed
     * load keeps the container hidden.
     */
    private void setupBottomShelf() {

        Button promoBtn = getView().findViewById(ViewIds.bottomShelfMoreButton);
        // Show "More" promotion button only if this app has promotional feature
        if (activity.loginInfo.promotionsEnabled)
            promoBtn.setVisibility(View.VISIBLE);
        else
            promoBtn.setVisibility(View.GONE);
        promoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showPromotions();
            }
        });

        RecyclerView shelf = getView().findViewById(ViewIds.bottomShelfList);
        shelf.setNestedScrollingEnabled(false);
        shelf.setHasFixedSize(true);
        RecyclerView.LayoutManager grid = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        grid.setItemPrefetchEnabled(true);
        shelf.setLayoutManager(grid);
        BooklistAdapter.OnBookClickListener onBookClickListener = new BooklistAdapter.OnBookClickListener() {
            @Override
            public void onMenuClick(Book book, View view, RecyclerView.Adapter adapter) {

            }

            @Override
            public void onBookClick(Book book, ImageView imageView, RecyclerView.Adapter adapter) {
                if (activity.loginInfo.promotionsEnabled) {
                    activity.showNotificationPage(book.getId());
                }
            }
        };

        // Populate bottom shelf
        BookListLoader.BookListListener listener = new BookListLoader.BookListListener() {
            @Override
            public void onLoaded(ArrayList<Book> listItems) {

                if (getView() == null) return;
                getView().findViewById(ViewIds.bottomShelfContainer).setVisibility(View.VISIBLE);
                BooklistAdapter adapter = new BooklistAdapter(shelf, listItems, activity.loginInfo, onBookClickListener, true, true);

                shelf.setAdapter(adapter);
            }

            @Override
            public void onError(String message) {
            }

            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }
        };

        BookListLoader loader = new EditorsBookList(activity, activity.loginInfo, listener);
        loader.loadCacheIfExists();
        loader.startRequest();

    }

    private void setupSearchView() {
        // Reads the search widget from the toolbar menu, so setupToolbar must have run. It runs
        // once from onViewCreated and again whenever the activity's list finishes loading, so
        // suggestions use the current activity.booklistItems.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(ViewIds.menuSearch));
        SearchSuggestionAdapter.setupSuggestions(getActivity(), searchView, activity.booklistItems, new BooklistAdapter.OnBookClickListener() {
            @Override
            public void onMenuClick(Book book, View view, RecyclerView.Adapter adapter) {

            }

            @Override
            public void onBookClick(Book book, ImageView imageView, RecyclerView.Adapter adapter) {
                // A suggestion whose id is "search" in any case opens a page named after its
                // title, if the search page is enabled. Any other suggestion opens that book's
                // info page.
                if (book.getId().equalsIgnoreCase("search")) {
                    if (!getResources().getBoolean(BoolRes.enableSearchPage)) return;
                    activity.showPage(book.getTitle());
                } else {

                    if (bookController != null)
                        bookController.openBookInfo(book, imageView);
                }
            }
        });
    }

    /**
     * Wires the recents grid. The edit button and the empty view both open the activity's options,
     * except in "PIDL" builds.
     */
    private void setupBookGrid() {
        Button editBtn = getView().findViewById(ViewIds.recentsButton);

        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!getContext().getString(Strings.appName).equals("PIDL"))
                    activity.showOptions();
            }
        });

        getView().findViewById(ViewIds.emptyRecentsView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!getContext().getString(Strings.appName).equals("PIDL"))
                    activity.showOptions();
            }
        });

        bookGrid = getView().findViewById(ViewIds.bookGrid);
        bookGrid.setNestedScrollingEnabled(false);
        bookGrid.setHasFixedSize(true);
        bookGrid.setOverScrollMode(View.OVER_SCROLL_NEVER); // Disable over scrolling effect

        // Three columns when the screen fits more than three book cards
        boolean tabletSize = AppUtils.getScreenWidth(activity) > getResources()
                .getDimension(DimenRes.bookCardWidth) * 3;
        int column = tabletSize ? 3 : 2;
        RecyclerView.LayoutManager grid = new GridLayoutManager(activity, column);
        grid.setItemPrefetchEnabled(true);
        bookGrid.setLayoutManager(grid);


        // After a book action completes, the grid is refilled to reflect the change, except in
        // "PIDL" builds.
        BookActions.Callback controllerCallback = new BookActions.Callback() {
            @Override
            public void onComplete() {
                if (!getContext().getString(Strings.appName).equals("PIDL"))
                    reloadBooks();
            }
        };
        bookController = new BookActions(activity, activity.loginInfo, controllerCallback);

        BooklistAdapter.OnBookClickListener onBooklistClickListener = new BooklistAdapter.OnBookClickListener() {
            @Override
            public void onMenuClick(Book b, View v, RecyclerView.Adapter adapter) {

                bookController.showBookMenu(v, b);
            }

            @Override
            public void onBookClick(Book b, ImageView v, RecyclerView.Adapter adapter) {
                bookController.openBook(b, v);
            }
        };

        // Setup book grid adapter
        RecentBooklistAdapter adapter = new RecentBooklistAdapter(bookGrid, new ArrayList<Book>(), activity.loginInfo, onBooklistClickListener);

        bookGrid.setAdapter(adapter);
    }

    private void setupToolbar() {

        // Lower-cased so the beacon check below ignores case.
        String appTitle = getResources().getString(Strings.appName).toLowerCase();

        // The toolbar belongs to the activity, so its menu is cleared before inflating. Otherwise,
        // items from earlier inflations would pile up on each view creation.
        toolbar = getActivity().findViewById(ViewIds.toolbar);
        if (toolbar.getMenu() != null) {
            toolbar.getMenu().clear();
        }

        toolbar.setTitle(getString(Strings.homeTitle));
        toolbar.inflateMenu(MenuRes.homeMenu);

        String HidingToolbarApps[] = {"RBT Tahun 5 SK", "KPM", "EbookPlus"};

        // Matching ignores case; any of the three listed names hides the toolbar entirely.
        if (getResources().getString(Strings.appName).equalsIgnoreCase(HidingToolbarApps[0])
                || getResources().getString(Strings.appName).equalsIgnoreCase(HidingToolbarApps[1])
                || getResources().getString(Strings.appName).equalsIgnoreCase(HidingToolbarApps[2])) {
            toolbar.setVisibility(View.GONE);
        }

        // The beacon item is hidden when the lower-cased app name equals the second listed name in
        // lower case.
        toolbar.getMenu().findItem(ViewIds.menuBeacon).setVisible(!"kpm".equals(appTitle));
        toolbar.setOnMenuItemClickListener(this::onToolbarItemSelected);
    }

}
