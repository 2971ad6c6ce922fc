/*
 * Exercises ReadingPdfActivity with two kinds of downloaded book. Book 102 is a single PDF shown
 * in a PDFView with a page seek bar and a label. Book 103 is a folder of page PDFs, shown one per
 * ViewPager item, each decrypted into the activity's files directory. Each test downloads its book
 * through ReaderBooks.openBook and makes AsyncTasks run inline before building the activity, so
 * loading and decryption are complete when the assertions run.
 */
package com.bramelia.android.reader.Activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.github.barteksc.pdfviewer.PDFView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;

import app.reader.dialogs.PdfPageFragment;
import app.reader.ui.PdfPagerAdapter;
import app.resources.R;
import testsupport.Store;

@RunWith(RobolectricTestRunner.class)
public class ReadingPdfActivityTest {
    /** Signs in as alice, gets the book as the home screen does and opens it in the reader it starts. */
    private ReadingPdfActivity open(String bookId) throws Exception {
        Intent intent = ReaderBooks.openBook("alice", "lantern42", bookId);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ReadingPdfActivity activity = Robolectric.buildActivity(ReadingPdfActivity.class, intent).setup().get();
        // Runs what setup posted to the main looper before the test inspects any view.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void assertDecrypted(ReadingPdfActivity activity, String page) throws Exception {
        // The store's copy under books/103 is the expected plain page. The activity's file of the
        // same name must match it byte for byte, which shows that page was decrypted in full.
        assertArrayEquals(Files.readAllBytes(new File(Store.dataDir(), "books/103/" + page).toPath()),
                Files.readAllBytes(new File(activity.getFilesDir(), page).toPath()));
    }

    @Test
    public void singlePdfShowsItsPagesAndFollowsTheSeekBar() throws Exception {
        ReadingPdfActivity activity = open("102");
        PDFView pdfView = activity.findViewById(R.id.pdfView);
        SeekBar seekBar = activity.findViewById(R.id.pageSeekBar);
        TextView label = activity.findViewById(R.id.pdfPageLabel);
        assertEquals(3, pdfView.getPageCount());
        // Three pages give a seek bar range of 0 to 2, because progress is the zero-based page
        // index. The label shows that index plus one over the page count.
        assertEquals(2, seekBar.getMax());
        assertEquals("1 / 3", label.getText().toString());
        // Moving the PDFView updates both controls: jumping to index 1 sets progress 1 and the
        // label "2 / 3".
        pdfView.jumpTo(1);
        assertEquals(1, seekBar.getProgress());
        assertEquals("2 / 3", label.getText().toString());

        // The page changes only through the tracking callbacks. Progress 2, set between start and
        // stop, makes the PDFView show index 2.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
        seekBar.setProgress(2);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(2, pdfView.getCurrentPage());
        assertEquals("3 / 3", label.getText().toString());
    }

    @Test
    public void seekBarTouchedWithoutMovingStaysOnThePage() throws Exception {
        ReadingPdfActivity activity = open("102");
        PDFView pdfView = activity.findViewById(R.id.pdfView);
        SeekBar seekBar = activity.findViewById(R.id.pageSeekBar);
        pdfView.jumpTo(1);

        shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
        // With no progress change between start and stop, the stop callback reads progress 1,
        // which already followed the jump, so the view stays on index 1.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(1, pdfView.getCurrentPage());
    }

    @Test
    public void pageReachedAgainKeepsItsNumber() throws Exception {
        ReadingPdfActivity activity = open("102");
        PDFView pdfView = activity.findViewById(R.id.pdfView);
        pdfView.jumpTo(1);
        pdfView.jumpTo(1); // e.g. a link in the book to the page shown
        // A second jump to the page already shown must leave the label at index 1 plus one.
        assertEquals("2 / 3", ((TextView) activity.findViewById(R.id.pdfPageLabel)).getText().toString());
    }

    @Test
    public void pageThatCannotBeDecryptedStaysBlank() throws Exception {
        Intent intent = ReaderBooks.openBook("alice", "lantern42", "103");
        // a damaged download: the second page's file is gone
        Files.delete(new File(ReaderBooks.book(intent).getFile(), "page2.pdf").toPath());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Moving the pager to the second item makes that item's fragment try to load the deleted
        // page.
        ViewPager pager = Robolectric.buildActivity(ReadingPdfActivity.class, intent).setup().get().findViewById(R.id.viewPager);
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        PdfPageFragment page = (PdfPageFragment) ((PdfPagerAdapter) pager.getAdapter()).getFragment(1);
        // A page count of zero means the fragment's PDFView was left empty.
        assertEquals(0, page.pdfView.getPageCount());
    }

    @Test
    public void pageFolderDecryptsEachPageInThePager() throws Exception {
        ReadingPdfActivity activity = open("103");
        ViewPager pager = activity.findViewById(R.id.viewPager);
        SeekBar seekBar = activity.findViewById(R.id.pagerSeekBar);
        TextView label = activity.findViewById(R.id.pagerLabel);
        // The folder book has two page files, so the pager has two items and the label reads "1 /
        // 2".
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("1 / 2", label.getText().toString());
        assertDecrypted(activity, "page1.pdf");

        // Here the stop callback alone moves the pager, with no start call. Idling then lets the
        // second item's fragment decrypt and load its page.
        seekBar.setProgress(1);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2 / 2", label.getText().toString());
        assertDecrypted(activity, "page2.pdf");
        PdfPageFragment page = (PdfPageFragment) ((PdfPagerAdapter) pager.getAdapter()).getFragment(1);
        // The second page file is a one-page PDF, so that fragment's view holds a single page.
        assertEquals(1, page.pdfView.getPageCount());
    }
}
