/*
 * Hosts the store web page inside a WebView, signed in as the current user. When online,
 * onCreateView first posts the login key to a check endpoint and builds the web view only if the
 * answer is acceptable; otherwise it logs the user out. Offline, it builds the view directly. The
 * page URL carries the login key, an expiry time and a hash of the expiry plus the signing secret,
 * with an optional search, sub-path or key/value suffix chosen by the factory method used. Toolbar
 * back, forward and refresh items drive the WebView's history and are enabled from its page
 * callbacks.
 */
package app.booklist.tabs;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.bramelia.android.BaseApplication;
import com.bramelia.android.booklist.Activties.BooklistActivity;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import app.login.LoginHelper;
import app.resources.BoolRes;
import app.resources.LayoutRes;
import app.resources.MenuRes;
import app.resources.Strings;
import app.resources.ViewIds;
import app.util.AppUtils;
import app.util.HttpPostTask;

public class StoreFragment extends Fragment {

    private BooklistActivity activity;

    /**
     * subPath, pathKey/pathValue and searchQuery are each set only by one of the private
     * constructors behind the factory methods, and setupWebView picks the URL suffix from
     * whichever is non-null.
     */
    private String subPath;

    String pathValue;

    String pathKey;

    private Toolbar toolbar;

    private WebView webView;

    private ProgressBar progressBar;

    String userAgent;

    View rootView;

    private String searchQuery;

    /**
     * True only when an active network exists and reports itself connected; decides whether the
     * login check is attempted.
     */
    private boolean isOnline() {

        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        return activeNetworkInfo != null && activeNetworkInfo.isConnected();

    }

    private boolean onMenuItemSelected(MenuItem item) {

        // The page is set up once the login-key check has answered.
        if (webView == null) return false;

        // Refresh reloads and returns true. Back and forward move through history and return false
        // when they can, and return true when there is nothing to move to. Any other item returns
        // false.
        int id = item.getItemId();

        if (id == ViewIds.menuRefresh) {

            webView.reload();

            return true;

        } else if (id == ViewIds.menuBack) {

            if (webView.canGoBack()) {

                webView.goBack();

                return false;

            } else {

                return true;

            }

        } else if (id == ViewIds.menuForward) {

            if (webView.canGoForward()) {

                webView.goForward();

                return false;

            } else {

                return true;

            }

        }

        return false;

    }

    private void checkLoginKey(View rootView) {

        final String apiKey = "abcdefghijklmnopqrstuvwxyz0123456789";

        // The check is a form body with the signature and the user's login key, URL-encoded by
        // Uri.Builder.
        String requestParams = new Uri.Builder()

                .appendQueryParameter("api_signature", apiKey)

                .appendQueryParameter("login_key", activity.loginInfo.loginKey)

                .build()

                .getEncodedQuery();

        HttpPostTask.Callback callback = new HttpPostTask.Callback() {

            @Override

            public void onResult(String code, String message) {

                // The user may have left the store page before the answer came.
                if (!isAdded()) return;

                // Only these two substrings in the result code count as failure; a null code or
                // any other text goes on to load the page.
                if (code != null && (code.contains("not valid") || code.contains("Server Error"))) {

                    // Logs the user out and redirects away from this screen with a message asking
                    // them to log in again.
                    LoginHelper.logoutAndRedirect(

                            activity.loginInfo,

                            StoreFragment.this.getActivity(),

                            "Problem with loginkey. Kindly login again."

                    );

                } else {

                    setupWebView(rootView);

                    Log.d("BooklistFragmentStore", "code: " + code);

                }

            }

        };

        String apiURL = "https://api.shelfapp.example/legacy/logincheck";

        // Runs on AsyncTask's shared thread pool rather than its serial executor, so it does not
        // wait behind other tasks.
        new HttpPostTask(requestParams, callback).executeOnExecutor(

                AsyncTask.THREAD_POOL_EXECUTOR, apiURL);

        Log.d("BooklistFragmentStore", "API : " + "https://api.shelfapp.example/legacy/logincheck");

    }

    private StoreFragment(String pathValue, String pathKey) {

        this.pathValue = pathValue;

        this.pathKey = pathKey;

    }

    public StoreFragment() {}

    public static StoreFragment newInstance() {

        return new StoreFragment();

    }

    public static StoreFragment newInstanceWithPath(String pathValue, String pathKey) {

        return new StoreFragment(pathValue, pathKey);

    }

    private StoreFragment(String subPath) {

        this.subPath = subPath;

    }

    public static StoreFragment newInstanceWithSubPath(String subPath) {

        return new StoreFragment(subPath);

    }

    /**
     * isSearch only separates this constructor's signature from the two-string one; its value is
     * not stored.
     */
    private StoreFragment(String searchQuery, boolean isSearch) {

        this.searchQuery = searchQuery;

    }

    public static StoreFragment newInstanceWithSearch(String search) {

        return new StoreFragment(search, true);

    }

    private void setupToolbar() {

        toolbar = getActivity().findViewById(ViewIds.toolbar);

        Menu menu = toolbar.getMenu();

        if (menu != null) {

            menu.clear();

        }

        // Phones get the store title string; tablets and TV get the fixed title Library.
        boolean isTablet = getResources().getBoolean(BoolRes.isTablet);

        boolean isTvMode = getResources().getBoolean(BoolRes.isTvMode);

        if (!isTablet && !isTvMode) {

            toolbar.setTitle(getString(Strings.storeTitle));

        } else {

            toolbar.setTitle("Library");

        }

        toolbar.inflateMenu(MenuRes.webNavigation);

        // Menu clicks go to onMenuItemSelected, which ignores them until setupWebView has run.
        toolbar.setOnMenuItemClickListener(item -> onMenuItemSelected(item));

        activity.applyToolbarStyle(toolbar);

    }

    private void setupWebView(View rootView) {

        webView = rootView.findViewById(ViewIds.storeWebView);

        // JavaScript, DOM storage and script-opened windows are enabled; new windows are handed to
        // onCreateWindow below.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setDomStorageEnabled(true);

        webView.getSettings().setSupportMultipleWindows(true);

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // The device's default HTTP agent, with a fixed suffix appended directly and no separator.
        userAgent = System.getProperty("http.agent");

        webView.getSettings().setUserAgentString(userAgent + "ShelfApp");

        progressBar = rootView.findViewById(ViewIds.storeProgressBar);

        // Progress runs from 0 to 100 to match WebChromeClient progress; starting at 1 shows a
        // sliver before the first update arrives.
        progressBar.setMax(100);

        progressBar.setProgress(1);

        webView.setWebViewClient(new WebViewClient() {

            @Override

            public void onPageCommitVisible(WebView view, String url) {

                super.onPageCommitVisible(view, url);

                android.view.View backButton;

                android.view.View forwardButton;

                // Back and forward items are enabled to match the WebView history once a new page
                // is visible. A failed lookup, such as a menu item view that is not found, is
                // swallowed so page display goes on.
                try {

                    backButton = toolbar

                            .findViewById(ViewIds.menuBack);

                    backButton.setEnabled(view.canGoBack());

                } catch (Exception e) { /* ignored */ }

                try {

                    forwardButton = toolbar

                            .findViewById(ViewIds.menuForward);

                    forwardButton.setEnabled(view.canGoForward());

                } catch (Exception e) { /* ignored */ }

            }

            @Override

            public void onPageFinished(final WebView view, String url) {

                super.onPageFinished(view, url);

                // The bar hides when a page finishes and reappears in onPageStarted for the next
                // one.
                progressBar.setVisibility(android.view.View.GONE);

            }

            @Override

            public void onPageStarted(final WebView view, final String url, Bitmap favicon) {

                super.onPageStarted(view, url, favicon);

                progressBar.setVisibility(android.view.View.VISIBLE);

            }

            @Override

            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                return super.shouldOverrideUrlLoading(view, request);

            }

            @Override

            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The older String overload loads the URL into this same WebView itself and
                // returns false.
                view.loadUrl(url);

                return false;

            }

        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override

            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,

                                          Message resultMsg) {

                // Returning true tells the WebView a new window will be supplied; the dialog
                // receives resultMsg to deliver it.
                NewWindowDialog dialog = NewWindowDialog.newInstance(resultMsg);

                dialog.show(activity.getSupportFragmentManager(), "");

                return true;

            }

            @Override

            public void onProgressChanged(final WebView view, final int progress) {

                super.onProgressChanged(view, progress);

                progressBar.setProgress(progress);

            }

        });

        // Expiry is the current Unix time in seconds plus 1000; for example, 5,000,000 ms gives
        // 5000 + 1000 = "6000".
        String expire = (System.currentTimeMillis() / 1000 + 1000) + "";

        String signData = (expire + activity.loginInfo.signingSecret);

        // The signature hashes the expiry string followed by the signing secret; changing the
        // order or format of signData changes the signature.
        String signature = AppUtils.hash(signData);

        String loginKey = activity.loginInfo.loginKey;

        String buildURL = getString(Strings.storeBaseUrl)
                + "/loginapi/mobile/" + loginKey + "/" + expire + "/" + signature;

        // A search wins over subPath, which wins over the key/value pair, and the pair is appended
        // only when both parts are set. A search on tablet or TV uses the mobile path with the
        // query appended; on phones it uses the msearch path.
        if (searchQuery != null) {

            if (getResources().getBoolean(BoolRes.isTablet) || getResources().getBoolean(BoolRes.isTvMode)) {

                buildURL = getString(Strings.storeBaseUrl)
                        + "/loginapi/mobile/" + loginKey + "/" + expire + "/"
                        + signature + "/" + searchQuery;

            } else {

                buildURL = getString(Strings.storeBaseUrl)
                        + "/loginapi/msearch/" + loginKey + "/" + expire + "/"
                        + signature + "/" + searchQuery;

            }

        } else if (subPath != null) {

            buildURL = buildURL + "/" + subPath;

        } else if (pathKey != null && pathValue != null) {

            buildURL = buildURL + "/" + pathKey + "/" + pathValue;

        }

        webView.loadUrl(buildURL);

    }

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The activity is cast here because loginInfo is needed immediately by the login check and
        // the web setup below.
        activity = (BooklistActivity) getActivity();

        rootView = inflater.inflate(LayoutRes.fragmentStore, container, false);

        getArguments();

        // Offline, the login check is skipped and the page is set up at once.
        if (isOnline()) {

            checkLoginKey(rootView);

        } else {

            setupWebView(rootView);

        }

        return rootView;

    }

    @Override

    public void onResume() {

        super.onResume();

        // Every resume sends a Store screen view with dimension 1 as the member id, dimension 2
        // left null and dimension 3 as the analytics label.
        Tracker tracker = ((BaseApplication) activity.getApplication()).getTracker();

        tracker.setScreenName("Store");

        tracker.send(

                new HitBuilders.ScreenViewBuilder()

                        .setCustomDimension(1, activity.loginInfo.memberId)

                        .setCustomDimension(2, null)

                        .setCustomDimension(3, getString(Strings.analyticsLabel))

                        .build()

        );

    }

    @Override

    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // The toolbar is configured after onCreateView, so it may be ready before or after the web
        // view, depending on when the login check answers.
        setupToolbar();

    }

}
