/*
 * Shows either the subscription web page or a promotion image, depending on whether the logged-in
 * user is subscribed. onCreateView inflates the layout and stores it in rootView. For subscribers
 * it then configures a WebView with a signed login URL ending in the subscribe page; for others it
 * fetches promotions and loads the first image. The shared toolbar is set up afterwards in both
 * cases, and its navigation items act on the WebView only when it exists.
 */
package app.booklist.tabs;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.bramelia.android.booklist.Activties.BooklistActivity;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import api.ApiService;
import model.Promo;
import model.PromoResponse;
import app.resources.LayoutRes;
import app.resources.MenuRes;
import app.resources.Strings;
import app.resources.ViewIds;
import app.util.AppUtils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SubscriptionFragment extends Fragment {

    private BooklistActivity activity;
    
    private Toolbar toolbar;
    
    private WebView webView;
    
    private ProgressBar progressBar;

    /**
     * Assigned in onCreateView before either branch runs; loadPromo reads it, so the assignment
     * must come first.
     */
    View rootView;

    String userAgent;

    ArrayList<Promo> promos;
    
    ImageView promoImage;
    
    private boolean onMenuItemSelected(MenuItem item) {

        // An unsubscribed user sees the promotion: no web page is set up.
        if (webView == null) return false;

        // Returns true for refresh, or when back or forward has no history to move through;
        // returns false after moving or for any other item.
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

    private void setupToolbar() {

        toolbar = getActivity().findViewById(ViewIds.toolbar);

        if (toolbar.getMenu() != null) {

            toolbar.getMenu().clear();

        }

        // Replaces whatever title the previous screen left on the shared toolbar.
        toolbar.setTitle(getString(Strings.subscriptionTitle));

        toolbar.inflateMenu(MenuRes.webNavigation);

        toolbar.setOnMenuItemClickListener(item -> onMenuItemSelected(item));

        activity.applyToolbarStyle(toolbar);

    }

    private void setupWebView(View view) {

        // The web view is made visible only here; for unsubscribed users it is never touched and
        // the promo image is shown instead.
        webView = view.findViewById(ViewIds.subscriptionWebView);

        webView.setVisibility(View.VISIBLE);

        webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setDomStorageEnabled(true);

        webView.getSettings().setSupportMultipleWindows(true);

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // The device's default HTTP agent with the same fixed suffix the store page uses.
        userAgent = System.getProperty("http.agent");

        webView.getSettings().setUserAgentString(userAgent + "ShelfApp");

        progressBar = view.findViewById(ViewIds.subscriptionProgressBar);

        progressBar.setMax(100);

        progressBar.setProgress(1);

        webView.setWebViewClient(new WebViewClient() {

            @Override

            public void onPageCommitVisible(WebView view, String url) {

                super.onPageCommitVisible(view, url);

                // Back and forward items are enabled to match the history once a page is visible;
                // a lookup that fails is swallowed.
                View backButton, forwardButton;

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

                progressBar.setVisibility(View.GONE);

            }

            @Override

            public void onPageStarted(final WebView view, final String url, Bitmap favicon) {

                super.onPageStarted(view, url, favicon);

                progressBar.setVisibility(View.VISIBLE);

            }

            @Override

            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                return super.shouldOverrideUrlLoading(view, request);

            }

            // Both overloads defer to WebViewClient, so links open inside this WebView with
            // default handling.
            @Override

            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                return super.shouldOverrideUrlLoading(view, url);

            }

        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override

            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,

                                          Message resultMsg) {

                // Returning true hands resultMsg to the dialog, which supplies the new window.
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

        // Same signing as the store page: expiry is seconds now plus 1000, and the signature
        // hashes the expiry followed by the signing secret. For example, 7,500,000 ms gives
        // "8500".
        String expire = (System.currentTimeMillis() / 1000 + 1000) + "";

        String signData = (expire + activity.loginInfo.signingSecret);

        String signature = AppUtils.hash(signData);

        String loginKey = activity.loginInfo.loginKey;

        // Unlike the store, the path always ends with the subscribe page suffix.
        String buildURL = getActivity().getResources().getString(Strings.storeBaseUrl) + "/loginapi/mobile/" + loginKey
                + "/" + expire + "/" + signature + "/subscribe/page";

        webView.loadUrl(buildURL);

    }
    
    private void loadPromo() {

        // The image is found through rootView, so this must be called after rootView is assigned.
        promoImage = rootView.findViewById(ViewIds.subscriptionPromoImage);

        promoImage.setVisibility(View.VISIBLE);
        
        Retrofit retrofit = new Retrofit.Builder()

                .baseUrl("https://api.shelfapp.example/legacy/")

                .addConverterFactory(GsonConverterFactory.create())

                .build();

        ApiService service = retrofit.create(ApiService.class);

        Call<PromoResponse> callResult = service.getPromotions();

        callResult.enqueue(new Callback<PromoResponse>() {

            @Override

            public void onResponse(Call<PromoResponse> call,

                                   Response<PromoResponse> response) {

                // A missing body or an empty list leaves the visible promo image empty.
                if (response.body() == null || response.body().getPromos().isEmpty()) return;

                promos = new ArrayList<>(response.body().getPromos());

                String urlImage = promos.get(0).getImageUrl();

                // Both caches are bypassed, so the image is fetched fresh on every load.
                Picasso.get()
                        
                        .load(urlImage)

                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)

                        .networkPolicy(NetworkPolicy.NO_CACHE)

                        .into(promoImage);

                Log.d("BooklistPromoFragment", "result: " + promos.get(0).getImageUrl());

            }

            @Override

            public void onFailure(Call<PromoResponse> call, Throwable t) {

                // Failures are only logged; nothing is shown in place of the image.
                Log.d("BooklistPromoFragment", "error: " + t.getLocalizedMessage());

            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        activity = (BooklistActivity) getActivity();

        rootView = inflater.inflate(LayoutRes.fragmentSubscription, container, false);

        // Subscribers get the web page and everyone else gets the promotion; only one of the two
        // views is ever made visible.
        if (activity.loginInfo.subscribed) {

            setupWebView(rootView);
            
        } else {
            
            loadPromo();
            
        }

        // Runs in onCreateView because it uses the activity's toolbar, which already exists before
        // this fragment's view is attached.
        setupToolbar();

        return rootView;

    }

}
