/*
 * Shows a fixed web page in a WebView, with a close button that finishes the activity. The client
 * attached to the view loads every link the user taps in the same WebView.
 */
package com.bramelia.android.profile;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.resources.Layouts;
import app.resources.ViewIds;

public class PrivacyPolicy extends AppCompatActivity {

    WebView webView;

    ImageView closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activityPrivacyPolicy);

        webView = findViewById(ViewIds.privacyWebView);
        String url = "https://www.bookstore.example/privacy";
        webView.loadUrl(url);
        webView.setWebViewClient(new PrivacyWebViewClient());

        closeButton = findViewById(ViewIds.privacyClose);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Keeps navigation inside this WebView instead of handing links to another app.
     */
    public class PrivacyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true means a tapped link always opens in this
            // view; only the String overload is overridden.
            view.loadUrl(url);
            return true;
        }
    }
}
