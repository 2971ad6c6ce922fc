package com.bramelia.android.reader.Activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import app.reader.dialogs.PdfPageFragment;
import app.reader.ui.PdfPagerAdapter;
import app.resources.R;
import app.util.AppUtils;
import app.util.HttpPostTask;
import app.util.PreferenceHelper;
import model.Book;
import session.UserSession;
import testsupport.Store;

@RunWith(RobolectricTestRunner.class)
public class ReadingPdfActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        Store.ensureStarted();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Signs in as alice, downloads the book as BookDownloadService does and opens it in the reader. */
    private ReadingPdfActivity open(String bookId) throws Exception {
        JSONObject login = new JSONObject(Store.login("alice", "lantern42"));
        UserSession user = new UserSession(login.getString("id"), null, "alice", null, null, login.getString("encrypt_key"),
                login.getString("login_key"), null, null, new ArrayList<>(), true, false, 0);
        JSONArray items = new JSONArray(HttpPostTask.sendHttpPost("https://apiv2.bookshelf.example/legacy/get_library_synopsis",
                "user_id=" + user.userId + "&login_key=" + user.loginKey + "&offset=0&maxrows=9999", null).body);
        Book book = null;
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("book_id").equals(bookId)) {
                book = new Book(context, user, items.getJSONObject(i));
            }
        }
        HttpPostTask.Response link = HttpPostTask.sendHttpPost("https://apiv2.ebookstore.example/legacy/book/download/",
                "username=alice&book_id=" + bookId + "&login_key=" + user.loginKey, "Book-Key");
        File download = new File(context.getCacheDir(), bookId);
        try (InputStream in = new URL(link.body).openStream()) {
            Files.copy(in, download.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        book.getFile().getParentFile().mkdirs();
        AppUtils.createTempCopy(download.getPath(), book.getFile().getPath());
        PreferenceHelper.putString(context, link.header, bookId, user.userId + bookId);
        Intent intent = new Intent(context, ReadingPdfActivity.class)
                .putExtra(ReaderActivity.EXTRA_SESSION, new Gson().toJson(user))
                .putExtra(ReaderActivity.EXTRA_BOOK, new Gson().toJson(book));
        ReadingPdfActivity activity = Robolectric.buildActivity(ReadingPdfActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void assertDecrypted(ReadingPdfActivity activity, String page) throws Exception {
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
        assertEquals(2, seekBar.getMax());
        assertEquals("1 / 3", label.getText().toString());
        pdfView.jumpTo(1);
        assertEquals(1, seekBar.getProgress());
        assertEquals("2 / 3", label.getText().toString());

        shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
        seekBar.setProgress(2);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(2, pdfView.getCurrentPage());
        assertEquals("3 / 3", label.getText().toString());
    }

    @Test
    public void pageFolderDecryptsEachPageInThePager() throws Exception {
        ReadingPdfActivity activity = open("103");
        ViewPager pager = activity.findViewById(R.id.viewPager);
        SeekBar seekBar = activity.findViewById(R.id.pagerSeekBar);
        TextView label = activity.findViewById(R.id.pagerLabel);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("1 / 2", label.getText().toString());
        assertDecrypted(activity, "page1.pdf");

        seekBar.setProgress(1);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2 / 2", label.getText().toString());
        assertDecrypted(activity, "page2.pdf");
        PdfPageFragment page = (PdfPageFragment) ((PdfPagerAdapter) pager.getAdapter()).getFragment(1);
        assertEquals(1, page.pdfView.getPageCount());
    }
}
