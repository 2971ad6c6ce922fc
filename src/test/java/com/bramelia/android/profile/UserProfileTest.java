package com.bramelia.android.profile;

import static app.login.LoginTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramelia.android.R;
import com.github.mikephil.charting.charts.BarChart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import model.Profile;
import testsupport.Store;

@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

    @Before
    public void setUp() throws Exception {
        Store.ensureStarted();
        // Another test may have left the shared database open on its own application.
        ProfileTestSupport.deleteDatabase();
    }

    @After
    public void tearDown() throws Exception {
        ProfileTestSupport.deleteDatabase();
    }

    private static UserProfile open(Intent intent) {
        return Robolectric.buildActivity(UserProfile.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheProfileTheStoreComputes() throws Exception {
        UserProfile activity = open(ProfileTestSupport.profileIntent("alice", "lantern42"));

        until(() -> text(activity, R.id.userName).equals("Alice Tan"));
        assertEquals("22", text(activity, R.id.tertiaryCount));
        assertEquals("Bookworm", text(activity, R.id.rankTitle));
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.progressList)).getAdapter().getItemCount());
        assertEquals(0, ((BarChart) activity.findViewById(R.id.chart)).getData().getDataSetByIndex(0).getEntryCount());
    }

    @Test
    public void aSecondOpenWithinThreeMinutesUsesTheStoredRowAndAnOldOneRefreshes() throws Exception {
        Intent intent = ProfileTestSupport.profileIntent("alice", "lantern42");
        UserProfile first = open(intent);
        until(() -> text(first, R.id.userName).equals("Alice Tan"));

        // Marks the stored row, so that only a call to the store would bring the name back.
        Profile stored = ProfileTestSupport.freshRow(intent.getIntExtra("UID", 0));
        stored.setFullname("Stored Alice");
        ProfileTestSupport.store(stored);
        UserProfile second = open(intent);
        until(() -> text(second, R.id.userName).equals("Stored Alice"));
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Stored Alice", text(second, R.id.userName));

        stored.setLastRefresh(new Date(System.currentTimeMillis() - 4 * 60 * 1000));
        ProfileTestSupport.store(stored);
        UserProfile third = open(intent);
        until(() -> text(third, R.id.userName).equals("Alice Tan"));
    }
}
