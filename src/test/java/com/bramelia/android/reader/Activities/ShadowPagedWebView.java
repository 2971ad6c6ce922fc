package com.bramelia.android.reader.Activities;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's WebView lays out no content, so its scroll range is 0. Here a page's content is one
 * screen wide, as a short chapter is on a device.
 */
@Implements(WebView.class)
public class ShadowPagedWebView extends ShadowWebView {
    @RealObject
    private WebView webView;

    @Implementation
    protected int computeHorizontalScrollRange() {
        int width = webView.getMeasuredWidth();
        return width > 0 ? width : webView.getResources().getDisplayMetrics().widthPixels;
    }
}
