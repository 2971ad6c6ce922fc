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
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;

import app.resources.Strings;
import app.resources.ViewIds;
import model.Book;
import session.UserSession;

@RunWith(RobolectricTestRunner.class)
public class ReaderPdfActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void showsTheBookAndAnEmptyBookmarkList() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        UserSession user = new UserSession("1001", null, "alice", null, null, "key", "login", null, null, new ArrayList<>(),
                true, false, 0);
        Book book = new Book(context, user, new JSONObject("{\"book_id\":\"102\",\"title\":\"Tide Tables\","
                + "\"subtitle\":\"2023\",\"format\":\"pdf\"}"));
        Intent intent = new Intent(context, ReaderPdfActivity.class)
                .putExtra(ReaderActivity.TAG_USER_SESSION, new Gson().toJson(user))
                .putExtra(ReaderActivity.TAG_BOOK, new Gson().toJson(book));
        ReaderPdfActivity activity = Robolectric.buildActivity(ReaderPdfActivity.class, intent).setup().get();
        View cover = activity.findViewById(ViewIds.pdfBackgroundImage);
        assertEquals(0.5f, cover.getAlpha(), 0f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, cover.getAlpha(), 0f);
        Toolbar toolbar = activity.findViewById(ViewIds.pdfToolbar);
        assertEquals("Tide Tables", toolbar.getTitle().toString());
        assertEquals("2023", toolbar.getSubtitle().toString());

        activity.findViewById(ViewIds.pdfBookmarkButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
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
