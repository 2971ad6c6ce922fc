/*
 * Robolectric tests of the audiobook chapter list screen, built from the fixture's intent. Tapping
 * a row's icon downloads a chapter of book 104 and stores it encrypted, with a decrypted copy in
 * the app's files; a second tap opens the player. Swiping the row open and deleting removes both
 * copies. A holder rebound to another chapter mid-download keeps showing its new chapter. A
 * download that fails, or that cannot be decrypted, turns the row into a retry. Each test waits
 * for the adapter to exist and idles the main looper before tapping.
 */
package app.audio.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramelia.android.audio.Activity.AudioBookChapListActivity;
import com.bramelia.android.audio.Activity.AudioBookFixture;
import com.bramelia.android.audio.Activity.AudioBookPlayerActivity;
import com.bramelia.android.audio.Model.AudioBooks;
import com.daimajia.swipe.SwipeLayout;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.util.AppUtils;
import audiobook.data.AudioBookViewModel;
import resources.R;
import testsupport.Store;

@RunWith(RobolectricTestRunner.class)
public class AudioListAdapterTest {

    /**
     * Waits for the list's adapter, lays the list out and returns its first child, the row of
     * chapter 1.
     */
    private static View firstRow(ActivityController<AudioBookChapListActivity> screen) throws Exception {
        RecyclerView list = screen.get().findViewById(R.id.chapter_list);
        AudioBookFixture.waitFor(() -> list.getAdapter() != null);
        return AudioBookFixture.layOut(list).getChildAt(0);
    }

    /** What scrolling does to a row's holder: recycled, then taken from the pool for another row. */
    private static void rebind(RecyclerView list, AudioListAdapter.AudioViewHolder holder, int position) {
        // The holder goes into the pool and a holder of view type 0 is taken back out and bound to
        // position. The test relies on getting back the holder it put in, so it can keep tapping
        // and inspecting that one view.
        list.getRecycledViewPool().putRecycledView(holder);
        ((AudioListAdapter) list.getAdapter()).bindViewHolder(
                (AudioListAdapter.AudioViewHolder) list.getRecycledViewPool().getRecycledView(0), position);
    }

    @Test
    public void downloadsAndDecryptsAChapterOpensItAndDeletesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AudioBookFixture fixture = AudioBookFixture.fetch(app);
        // The plain chapter from the test store. The decrypted file must equal it byte for byte,
        // while the stored download must differ in length.
        byte[] original = Files.readAllBytes(new File(Store.dataDir(), "books/104/ch1.wav").toPath());
        File download = new File(AppUtils.getStorageDir(app), "104/ch1.wav");
        File decrypted = new File(app.getFilesDir(), "audio/104/ch1.wav");
        try (ActivityController<AudioBookChapListActivity> screen =
                     Robolectric.buildActivity(AudioBookChapListActivity.class, fixture.chapterListIntent(app)).setup()) {
            View row = firstRow(screen);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // taps closer than 1 s apart are dropped
            row.findViewById(R.id.abookimage).performClick();
            // Waiting for the full length, not just for the file to exist, keeps the comparison
            // from reading a half-written file.
            AudioBookFixture.waitFor(() -> decrypted.length() == original.length);

            assertArrayEquals(original, Files.readAllBytes(decrypted.toPath()));
            assertFalse(Files.readAllBytes(download.toPath()).length == original.length); // stored encrypted

            // Idling again lets the second tap through, and it opens the player instead of
            // starting another download.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            row.findViewById(R.id.abookimage).performClick();
            Intent player = shadowOf(screen.get()).getNextStartedActivity();
            assertEquals(AudioBookPlayerActivity.class.getName(), player.getComponent().getClassName());
            // The player receives the row's list position and the decrypted file, not the
            // encrypted download.
            assertEquals(0, player.getIntExtra("Position", -1));
            assertEquals(decrypted.getAbsoluteFile(), player.getSerializableExtra("decryptedfilepathlist"));

            // Back from the player, the row's icon takes taps again.
            screen.pause().stop().restart().resume();
            // The row is looked up again after the screen resumes, since the list may have bound a
            // new view.
            row = firstRow(screen);
            assertTrue(row.findViewById(R.id.abookimage).isClickable());

            // Swiping the downloaded row open offers delete, which removes both copies.
            ((SwipeLayout) row.findViewById(R.id.swipe)).open();
            row.findViewById(R.id.delete).performClick();

            assertFalse(download.exists());
            assertFalse(decrypted.exists());
            // With both files gone, the row shows the download icon again.
            assertEquals(View.VISIBLE, row.findViewById(R.id.downloadIcon).getVisibility());
        }
    }

    @Test
    public void aRecycledRowShowsItsOwnChapter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AudioBookFixture fixture = AudioBookFixture.fetch(app);
        File download = new File(AppUtils.getStorageDir(app), "104/ch2.wav");
        File decrypted = new File(app.getFilesDir(), "audio/104/ch2.wav");
        try (ActivityController<AudioBookChapListActivity> screen =
                     Robolectric.buildActivity(AudioBookChapListActivity.class, fixture.chapterListIntent(app)).setup()) {
            RecyclerView list = screen.get().findViewById(R.id.chapter_list);
            AudioBookFixture.waitFor(() -> list.getAdapter() != null);
            // A holder made by hand, so the test holds the same view across every rebind.
            AudioListAdapter.AudioViewHolder holder =
                    (AudioListAdapter.AudioViewHolder) list.getAdapter().createViewHolder(list, 0);
            rebind(list, holder, 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // Tapping while bound to chapter 2 starts chapter 2's download.
            holder.getIcon().performClick();
            rebind(list, holder, 0); // scrolled: the holder shows chapter 1 while chapter 2 downloads
            // Waiting for chapter 2's decrypted file means its download finished while the holder
            // showed chapter 1.
            AudioBookFixture.waitFor(decrypted::exists);

            // The finished download must not write over the holder's current chapter. It still
            // shows chapter 1's author line and no play icon.
            assertEquals("By Hana Rahim", holder.author.getText().toString());
            assertEquals(View.GONE, holder.playIcon.getVisibility());

            // Bound to the downloaded chapter 2 again, the row swipes open to delete it.
            rebind(list, holder, 1);
            holder.swipeLayout.open();
            holder.deleteButton.performClick();
            assertFalse(download.exists());
        }
    }

    @Test
    public void aDownloadThatCannotBeDecryptedOffersARetry() throws Exception {
        // the store's plain cover file stands for a chapter that does not decrypt
        assertRetryOffered("https://cdn.example/covers/104.png", "ch8.wav");
    }

    @Test
    public void aFailedDownloadOffersARetry() throws Exception {
        // An address of the test API that serves no such chapter, so the download itself fails.
        assertRetryOffered("https://apiv2.ebookstore.example/legacy/book/file/1002/none/104/ch9.wav", "ch9.wav");
    }

    /** Taps a chapter of book 104 that downloads from this address; its row offers the download again. */
    private static void assertRetryOffered(String address, String fileName) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AudioBookFixture fixture = AudioBookFixture.fetch(app);
        // Built with no session values, only to write the extra chapter row into the database.
        AudioBookViewModel store = new AudioBookViewModel(app, null, null, null, null);
        // An extra chapter of book 104 with the given address and file name. The test then finds
        // it at the third row.
        store.insertAll(Collections.singletonList(new AudioBooks("104", "Lost", address, fileName, 0, 0, null, 0, 0)));
        store.isAbsent("104");
        try (ActivityController<AudioBookChapListActivity> screen =
                     Robolectric.buildActivity(AudioBookChapListActivity.class, fixture.chapterListIntent(app)).setup()) {
            RecyclerView list = screen.get().findViewById(R.id.chapter_list);
            AudioBookFixture.waitFor(() -> list.getAdapter() != null);
            View row = AudioBookFixture.layOut(list).getChildAt(2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            row.findViewById(R.id.abookimage).performClick();
            // Waits for the retry icon instead of a fixed time, since the failure is reported
            // asynchronously.
            AudioBookFixture.waitFor(() -> row.findViewById(R.id.retryIcon).getVisibility() == View.VISIBLE);

            // The author line is reused to show the retry text.
            assertEquals("Retry Download...", ((TextView) row.findViewById(R.id.audiobookauthor)).getText().toString());
            assertFalse(new File(AppUtils.getStorageDir(app), "104/" + fileName).exists()); // the next tap downloads it again
        }
    }
}
