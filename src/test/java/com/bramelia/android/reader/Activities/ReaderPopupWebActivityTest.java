/*
 * Checks the link popup in two cases. Built without the TAG_LINK extra, it finishes at once. When
 * its WebView client is handed a data: URL holding a PNG, the picture ends up as screenshot.jpg in
 * the external Downloads folder. Native graphics mode gives real bitmap encoding and decoding, so
 * the saved bytes can be read back as an image.
 */
package com.bramelia.android.reader.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import app.resources.ViewIds;

/** The popup the reader opens for a link (extra TAG_LINK). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderPopupWebActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void withoutALinkThePopupCloses() {
        ActivityController<ReaderPopupWebActivity> popup =
                Robolectric.buildActivity(ReaderPopupWebActivity.class, new Intent(context, ReaderPopupWebActivity.class)).setup();
        // Finishing already happened during setup, so the controller then destroys the finished
        // activity to complete its lifecycle.
        assertTrue(popup.get().isFinishing());
        popup.destroy();
    }

    @Test
    public void aTappedPictureOfThePageIsSavedToDownloads() throws Exception {
        ReaderPopupWebActivity popup = Robolectric.buildActivity(ReaderPopupWebActivity.class,
                new Intent(context, ReaderPopupWebActivity.class).putExtra("TAG_LINK", "https://www.bookstore.example/quiz")).setup().get();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 6 bitmap is compressed to PNG and base64-encoded without line breaks, so the
        // whole image fits in one data URL.
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        WebView webView = popup.findViewById(ViewIds.popupWebView);

        // Calls the client the popup installed directly, as a tap on an image link would. The file
        // is read straight afterwards, so the save must be finished when shouldOverrideUrlLoading
        // returns.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        byte[] saved = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
                Environment.DIRECTORY_DOWNLOADS + "/screenshot.jpg").toPath());
        // The bytes are decoded by their content, not by the .jpg name, and the 8 by 6 size shows
        // that the saved file holds the same picture.
        Bitmap picture = BitmapFactory.decodeByteArray(saved, 0, saved.length);
        assertEquals(8, picture.getWidth());
        assertEquals(6, picture.getHeight());
    }
}
