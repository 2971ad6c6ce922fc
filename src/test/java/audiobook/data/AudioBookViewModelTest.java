package audiobook.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bramelia.android.audio.Model.AudioBooks;

import java.util.Arrays;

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
        assertTrue(store.isAbsent("b1"));

        store.insertAll(Arrays.asList(
                new AudioBooks("b1", "One", "https://x/1.mp3", "1.mp3", 0, 0, null, 0, 1000),
                new AudioBooks("b1", "Two", "https://x/2.mp3", "2.mp3", 0, 0, null, 0, 1000),
                new AudioBooks("b2", "Other", "https://x/3.mp3", "3.mp3", 0, 0, null, 0, 1000)));
        assertFalse(store.isAbsent("b1"));

        store.deleteById("b1");
        assertTrue(store.isAbsent("b1"));
        assertFalse(store.isAbsent("b2"));
    }
}
