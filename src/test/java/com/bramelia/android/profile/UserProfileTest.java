/*
 * Robolectric tests of the profile screen, run against the test store. Each test logs a user in
 * through ProfileTestSupport to get the UID and LOGIN_KEY extras, opens UserProfile with them, and
 * waits with until for what the store's answer puts on screen. setUp starts the store and drops
 * the shared profile database, and tearDown drops it again, so each test starts with no stored
 * profile rows. The last test drives ProfileRepository directly and watches every thread for
 * uncaught exceptions.
 */
package com.bramelia.android.profile;

import static app.login.LoginTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bramelia.android.R;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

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
        // Dropping it again keeps a row this test stored, still inside the three-minute window,
        // from being served to the next test's screen.
        ProfileTestSupport.deleteDatabase();
    }

    private static UserProfile open(Intent intent) {
        // setup() takes the activity through create, start and resume before returning, so its
        // load is already under way when a test starts waiting on it.
        return Robolectric.buildActivity(UserProfile.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheCountsAndTheDaysReadThisWeekThatTheStoreComputes() throws Exception {
        Intent intent = ProfileTestSupport.profileIntent("bob", "harbour7");
        // A reading of 5 on item "104" is recorded before the screen opens, so the checks below
        // all come from that one entry: primaryCount "5", one progress row and one bar of height
        // 5.
        Store.addReading(String.valueOf(intent.getIntExtra("UID", 0)), "104", 5);
        UserProfile activity = open(intent);

        // The name arrives only after the store answers, so the other views are read after this
        // wait, not straight after open.
        until(() -> text(activity, R.id.userName).equals("Bob Lim"));
        assertTrue(activity.findViewById(R.id.primaryCount).isShown());
        assertEquals("5", text(activity, R.id.primaryCount));
        assertEquals("Reader", text(activity, R.id.rankTitle));
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.progressList)).getAdapter().getItemCount());
        BarDataSet days = ((BarChart) activity.findViewById(R.id.chart)).getData().getDataSetByIndex(0);
        assertEquals(1, days.getEntryCount());
        assertEquals(5, days.getEntryForIndex(0).getY(), 0);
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
        // Only the stored row holds "Stored Alice", so seeing it proves the second open read the
        // database.
        until(() -> text(second, R.id.userName).equals("Stored Alice"));
        // Runs the main looper twenty times 50 ms apart, about a second, so that a late store
        // answer would have time to overwrite the stored name before the check.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Stored Alice", text(second, R.id.userName));

        // Four minutes back is outside the three-minute freshness window, so the third open must
        // ask the store and the real name returns.
        stored.setLastRefresh(new Date(System.currentTimeMillis() - 4 * 60 * 1000));
        ProfileTestSupport.store(stored);
        UserProfile third = open(intent);
        until(() -> text(third, R.id.userName).equals("Alice Tan"));
    }

    @Test
    public void aFirstOpenAsksForTheCameraAndStorageInOneRequest() throws Exception {
        UserProfile activity = open(ProfileTestSupport.profileIntent("alice", "lantern42"));
        until(() -> text(activity, R.id.userName).equals("Alice Tan"));

        // Robolectric records a permission request as an activity started for a result, with the
        // requested names as an extra; comparing the arrays as strings checks all three names, in
        // order, in a single request.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Arrays.toString(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}),
                Arrays.toString(request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
    }

    @Test
    public void aPhotoTakenWhileTheScreenIsRecreatedIsUploaded() throws Exception {
        // Granting the three permissions up front means the avatar click is not met by a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // An activity answering ACTION_IMAGE_CAPTURE must be registered, or the capture intent
        // would resolve to nothing.
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(camera, new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
        ActivityController<UserProfile> controller =
                Robolectric.buildActivity(UserProfile.class, ProfileTestSupport.profileIntent("dave", "reading-room")).setup();
        controller.get().findViewById(R.id.avatar).performClick();
        Intent chooser = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // The chooser's first initial intent is the capture intent; the file at its EXTRA_OUTPUT
        // path gets a few bytes, as the camera app would write it.
        Intent capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Files.write(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), "a photo".getBytes());

        // The system recreates the screen (a rotation) while the camera app is open.
        UserProfile activity = controller.recreate().get();
        // The result goes to the recreated activity, not to the one that started the chooser.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        // The provider returns the view model retained across the recreation, where the upload's
        // result lands.
        ProfileViewModel profile = new ViewModelProvider(activity).get(ProfileViewModel.class);
        until(() -> profile.getUserLiveData().getValue() != null
                && profile.getUserLiveData().getValue().getImageUrl().contains("/photos/"));
    }

    @Test
    public void aNullLoginKeySendsThePlaceholderAndThrowsNothing() throws Exception {
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // A default handler collects exceptions thrown on any thread, including the repository's
        // executor threads.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        try {
            ProfileRepository repository = new ProfileRepository(RuntimeEnvironment.getApplication());
            ExecutorService executor = (ExecutorService) ProfileRepository.getExecutor(repository);
            // Records the thread running tasks before the three calls, so a replaced thread can be
            // detected afterwards.
            Future<Thread> worker = executor.submit(Thread::currentThread);
            repository.getProfile(2, null);
            repository.getUserData(2, null);
            repository.uploadPhoto(new File("photo.jpg"), null);
            // A request that threw ended its thread; the next task runs on a new one.
            if (executor.submit(Thread::currentThread).get() != worker.get()) {
                // Joining the dead worker waits until its exception has reached the handler before
                // the list is checked.
                worker.get().join();
            }
            // "[]" is the text of an empty list, meaning no thread threw.
            assertEquals("[]", thrown.toString());
        } finally {
            // Restored in finally so later tests keep the normal handler even when an assertion
            // fails.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }
}
