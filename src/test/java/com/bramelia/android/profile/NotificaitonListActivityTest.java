/*
 * Builds the notification list screen and checks its toolbar title and that the toolbar's back
 * arrow closes the screen.
 */
package com.bramelia.android.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.resources.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class NotificaitonListActivityTest {

    @Test
    public void showsItsToolbarAndTheBackArrowCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificaitonListActivity.class);
        NotificaitonListActivity activity = Robolectric.buildActivity(NotificaitonListActivity.class, intent).setup().get();

        Toolbar toolbar = activity.findViewById(ViewIds.notificationToolbar);
        assertEquals("Notifications", toolbar.getTitle().toString());

        // The navigation arrow is taken to be the toolbar's last child view; clicking it must
        // leave the activity finishing.
        toolbar.getChildAt(toolbar.getChildCount() - 1).performClick();
        assertTrue(activity.isFinishing());
    }
}
