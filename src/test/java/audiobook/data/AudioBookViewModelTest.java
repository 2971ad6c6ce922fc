/*
 * Tests AudioBookViewModel as a store of audiobook chapter rows grouped by book id. The first test
 * follows isAbsent through insertAll and deleteById with rows of two books. The second builds the
 * model from the Application alone, inserts a book's chapters and reads them back through
 * LiveData, which fills on a background thread.
 */
package audiobook.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.lifecycle.LiveData;

import com.bramelia.android.audio.Activity.AudioBookFixture;
import com.bramelia.android.audio.Model.AudioBooks;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioBookViewModelTest {

    @Test
    public void storesChaptersPerBookAndDeletesByBook() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AudioBookViewModel store = new AudioBookViewModel(app, "reader", "b1", "login", "abcdefghijklmnopqrstuvwxyz0123456789");
        // No rows for b1 exist before the insert.
        assertTrue(store.isAbsent("b1"));

        store.insertAll(Arrays.asList(
                new AudioBooks("b1", "One", "https://x/1.mp3", "1.mp3", 0, 0, null, 0, 1000),
                new AudioBooks("b1", "Two", "https://x/2.mp3", "2.mp3", 0, 0, null, 0, 1000),
                new AudioBooks("b2", "Other", "https://x/3.mp3", "3.mp3", 0, 0, null, 0, 1000)));
        assertFalse(store.isAbsent("b1"));

        // Deleting b1 removes both of its rows and leaves the b2 row untouched.
        store.deleteById("b1");
        assertTrue(store.isAbsent("b1"));
        assertFalse(store.isAbsent("b2"));
    }

    @Test
    public void aModelMadeWithTheApplicationAloneReadsTheRequestedBook() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AudioBookViewModel store = new AudioBookViewModel(app);
        store.insertAll(Arrays.asList(
                new AudioBooks("b3", "One", "https://x/1.mp3", "1.mp3", 0, 0, null, 0, 1000),
                new AudioBooks("b3", "Two", "https://x/2.mp3", "2.mp3", 0, 0, null, 0, 1000)));
        store.isAbsent("b3"); // after the insert

        LiveData<List<AudioBooks>> chapters = store.getAudioBooks("b3");
        // An observer makes the LiveData active so that its value gets loaded at all.
        chapters.observeForever(rows -> { });
        // waitFor gives up after 500 rounds of 10 ms even if the condition never holds.
        AudioBookFixture.waitFor(() -> chapters.getValue() != null);
        // Only the two b3 rows belong to the requested book.
        assertEquals(2, chapters.getValue().size());
    }
}
