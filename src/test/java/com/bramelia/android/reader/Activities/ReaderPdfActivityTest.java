/*
 * Drives the PDF reader screen end to end. ReaderBooks.openBook signs in and downloads book 102 to
 * get the extras the home screen would pass, and those extras are retargeted at ReaderPdfActivity.
 * The test then checks the cover's fade, the toolbar title, and the bookmark dialog that the
 * toolbar button opens.
 */
package com.bramelia.android.reader.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import app.resources.Strings;
import app.resources.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class ReaderPdfActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Nothing in the app starts this screen: it gets the extras the home screen gives a PDF book's reader. */
    @Test
    public void showsTheBookAndAnEmptyBookmarkList() throws Exception {
        Intent opened = ReaderBooks.openBook("alice", "lantern42", "102");
        // Set before the activity is built, so any AsyncTask it starts during setup runs at once
        // on this thread and has finished when setup returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ReaderPdfActivity activity = Robolectric.buildActivity(ReaderPdfActivity.class,
                new Intent(opened).setClass(context, ReaderPdfActivity.class)).setup().get();
        View cover = activity.findViewById(ViewIds.pdfBackgroundImage);
        // The cover starts half transparent and is fully opaque one second of main-looper time
        // later, so whatever setup posted with a delay has run by then.
        assertEquals(0.5f, cover.getAlpha(), 0f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, cover.getAlpha(), 0f);
        Toolbar toolbar = activity.findViewById(ViewIds.pdfToolbar);
        assertEquals("Tide Tables of Kuala Selangor", toolbar.getTitle().toString());

        // The click only commits a fragment transaction, so the looper must be idled before the
        // dialog can be found among the fragments.
        activity.findViewById(ViewIds.pdfBookmarkButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The bookmark dialog is taken as the first fragment of the activity's manager, and its
        // bookmark list as the first child fragment of the dialog.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().getFragments().get(0);
        TabLayout tabs = dialog.getView().findViewById(ViewIds.tabsLayout);
        assertEquals(activity.getString(Strings.bookmarksTab), tabs.getTabAt(0).getText().toString());
        Fragment list = dialog.getChildFragmentManager().getFragments().get(0);
        assertEquals(activity.getString(Strings.bookmarksHeader),
                ((TextView) list.getView().findViewById(ViewIds.tabListTitle)).getText().toString());
        // No adapter is ever set on the list, so it shows its empty view.
        assertEquals(View.VISIBLE, list.getView().findViewById(ViewIds.tabListEmpty).getVisibility());
    }
}
