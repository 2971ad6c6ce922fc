/*
 * Builds the privacy policy screen and checks that its web view was given the policy page and that
 * the close button finishes the screen.
 */
package com.bramelia.android.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.resources.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyTest {

    @Test
    public void showsThePrivacyPageAndTheCloseButtonFinishes() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivacyPolicy.class);
        PrivacyPolicy activity = Robolectric.buildActivity(PrivacyPolicy.class, intent).setup().get();

        WebView page = activity.findViewById(ViewIds.privacyWebView);
        // The shadow records the last URL handed to the web view, so the page's address is checked
        // without any page being fetched.
        assertEquals("https://www.bookstore.example/privacy", shadowOf(page).getLastLoadedUrl());

        activity.findViewById(ViewIds.privacyClose).performClick();
        assertTrue(activity.isFinishing());
    }
}
