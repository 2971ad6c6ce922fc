package com.bramelia.android.audio.Activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
        AudioBookFixture fixture = AudioBookFixture.fetch(app);
        try (ActivityController<AudioBookChapListActivity> screen =
                     Robolectric.buildActivity(AudioBookChapListActivity.class, fixture.chapterListIntent(app)).setup()) {
            RecyclerView list = screen.get().findViewById(R.id.chapter_list);
            AudioBookFixture.waitFor(() -> list.getAdapter() != null);
            AudioBookFixture.layOut(list);

            assertEquals(2, list.getAdapter().getItemCount());
            assertEquals("Rain on the Roof", ((TextView) list.getChildAt(0).findViewById(R.id.Audiobooktitle)).getText().toString());
            assertEquals("Wind in the Palms", ((TextView) list.getChildAt(1).findViewById(R.id.Audiobooktitle)).getText().toString());
            assertEquals("By Hana Rahim", ((TextView) screen.get().findViewById(R.id.author)).getText().toString());
        }
    }
}
