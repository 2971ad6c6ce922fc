/*
 * Tests the chapter list screen with the audiobook that AudioBookFixture downloads. It checks the
 * chapter rows and the author line, that the chapters still appear after a recreation that happens
 * before they are read, and that a long synopsis opens collapsed. Each test takes its intent from
 * fetch, which waits until the chapters are stored. Each test closes its ActivityController with
 * try-with-resources.
 */
package com.bramelia.android.audio.Activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bramelia.android.reader.Activities.ReaderActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import resources.R;

@RunWith(RobolectricTestRunner.class)
public class AudioBookChapListActivityTest {

    @Test
    public void listsTheServersChapters() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // fetch first deletes chapters left by an earlier test, then waits for the download to
        // store them again.
        AudioBookFixture fixture = AudioBookFixture.fetch(app);
        try (ActivityController<AudioBookChapListActivity> screen =
                     Robolectric.buildActivity(AudioBookChapListActivity.class, fixture.chapterListIntent(app)).setup()) {
            RecyclerView list = screen.get().findViewById(R.id.chapter_list);
            // The adapter is set only once the stored chapters have been read in the background.
            AudioBookFixture.waitFor(() -> list.getAdapter() != null);
            // Rows become child views only after a measure and layout pass, here at 1080 by 1920.
            AudioBookFixture.layOut(list);

            // The fixture book has two chapters, and they are listed in the order the server gives
            // them.
            assertEquals(2, list.getAdapter().getItemCount());
            assertEquals("Rain on the Roof", ((TextView) list.getChildAt(0).findViewById(R.id.Audiobooktitle)).getText().toString());
            assertEquals("Wind in the Palms", ((TextView) list.getChildAt(1).findViewById(R.id.Audiobooktitle)).getText().toString());
            // The author line is shown with a "By " prefix.
            assertEquals("By Hana Rahim", ((TextView) screen.get().findViewById(R.id.author)).getText().toString());
        }
    }

    @Test
    public void turnedBeforeTheChaptersArriveListsThemAfter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AudioBookFixture fixture = AudioBookFixture.fetch(app);
        try (ActivityController<AudioBookChapListActivity> screen =
                     Robolectric.buildActivity(AudioBookChapListActivity.class, fixture.chapterListIntent(app))
                             .create().start().resume()) {
            // recreate destroys this instance and builds a new one from the saved state, which
            // must still end up reading the chapters.
            screen.recreate().visible(); // saves and restores the state before the stored chapters are read
            // The list is taken from the recreated activity, not from the one that was destroyed.
            RecyclerView list = screen.get().findViewById(R.id.chapter_list);
            AudioBookFixture.waitFor(() -> list.getAdapter() != null);

            assertEquals(2, list.getAdapter().getItemCount());
        }
    }

    @Test
    public void aLongDescriptionOpensAtSixLines() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = AudioBookFixture.fetch(app).chapterListIntent(app);
        JsonObject book = JsonParser.parseString(intent.getStringExtra(ReaderActivity.BOOK_EXTRA)).getAsJsonObject();
        // Eight copies of the sentence joined by newlines make a synopsis longer than six lines.
        book.addProperty("synopsis", String.join("\n", Collections.nCopies(8, "A song of the monsoon.")));
        // Putting the same extra key again replaces the book JSON that fetch supplied.
        intent.putExtra(ReaderActivity.BOOK_EXTRA, book.toString());
        try (ActivityController<AudioBookChapListActivity> screen =
                     Robolectric.buildActivity(AudioBookChapListActivity.class, intent).setup()) {
            TextView description = screen.get().findViewById(R.id.description);

            // A long description starts limited to six visible lines.
            assertEquals(6, description.getMaxLines());
        }
    }
}
