package com.bramelia.android.audio.Activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.bramelia.android.reader.Activities.ReaderBooks;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import audiobook.data.AudioBookViewModel;

/**
 * The store replacement's audiobook (104, two chapters) as bob gets it through the app: tapped on
 * the home screen (BookActions.openBook) and downloaded by BookDownloadService, which stores the
 * Book-Key and the chapters in the audiobook store.
 */
public final class AudioBookFixture {
    public static final String BOOK_ID = "104";
    private final Intent chapterList;

    private AudioBookFixture(Intent chapterList) {
        this.chapterList = chapterList;
    }

    public static AudioBookFixture fetch(Application app) throws Exception {
        AudioBookViewModel store = new AudioBookViewModel(app, null, null, null, null);
        store.deleteById(BOOK_ID); // the store outlives a test
        Intent opened = ReaderBooks.openBook("bob", "harbour7", BOOK_ID);
        waitFor(() -> { // the chapters are stored after the download's end
            try {
                return !store.isAbsent(BOOK_ID);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        return new AudioBookFixture(opened);
    }

    /** What the home screen's openBook starts the chapter list with. */
    public Intent chapterListIntent(Application app) {
        return new Intent(chapterList);
    }

    /** Runs the main looper and the clock until the condition holds (background work posts back to it). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the list out so that its rows exist as views. */
    public static RecyclerView layOut(RecyclerView list) {
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list;
    }
}
