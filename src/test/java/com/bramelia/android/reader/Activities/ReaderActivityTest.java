/*
 * Robolectric tests of ReaderActivity on a book downloaded from the test store, with
 * ShadowPagedWebView shadowing the page views. Before each test, downloadBook clears the test
 * Firestore and downloads book "101" for alice, keeping the launch intent, the session and the
 * book. open builds the reader and waits until its viewPager exists, then idles a second;
 * shownPage completes the current page's load by firing the WebViewClient callbacks and calling
 * onPageFinished on the script interface by hand. Tests then act as a user (taps, seek bars,
 * menus, dialogs) or as the page's scripts (JsInterface callbacks), and check the page shown,
 * stored bookmarks and highlights, started intents and recorded Firestore events.
 */
package com.bramelia.android.reader.Activities;

import static com.bramelia.android.reader.Activities.ReaderBooks.idleFor;
import static com.bramelia.android.reader.Activities.ReaderBooks.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;

import app.reader.dialogs.BookmarkTabsDialog;
import app.reader.dialogs.HighlightDialog;
import app.reader.dialogs.PageFragment;
import app.reader.dialogs.ReaderSettingsFragment;
import com.bramelia.android.reader.Models.Bookmark;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import com.bramelia.android.reader.Views.ReaderWebView;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import java.util.List;
import java.util.Map;

import app.resources.Colors;
import app.resources.ViewIds;
import model.Book;
import session.UserSession;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPagedWebView.class)
public class ReaderActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Intent opened;
    private UserSession alice;
    private Book book;
    private ActivityController<ReaderActivity> controller;

    @Before
    public void downloadBook() throws Exception {
        // Clearing the test Firestore means the event lists read later hold only this test's
        // documents.
        FirebaseFirestore.clearForTest();
        opened = ReaderBooks.openBook("alice", "lantern42", "101");
        alice = ReaderBooks.user(opened);
        book = ReaderBooks.book(opened);
    }

    /** Starts the reader as the home screen does and lets it parse the book and settle. */
    private ReaderActivity open() {
        // A copy is opened, so extras one open adds stay off the intent that later opens use.
        return open(new Intent(opened));
    }

    private ReaderActivity open(Intent intent) {
        // The controller is kept so tests can pause, stop, destroy or recreate this same reader.
        controller = Robolectric.buildActivity(ReaderActivity.class, intent).setup();
        return loaded();
    }

    /** The controller's reader, once it has parsed the book and settled. */
    private ReaderActivity loaded() {
        ReaderActivity reader = controller.get();
        // viewPager is assigned only once the book is parsed, so waiting for it is waiting for the
        // parse.
        waitFor(() -> reader.viewPager != null);
        idleFor(1000);
        return reader;
    }

    /** The web view of the page shown, after the page has loaded and its script reported back. */
    private ReaderWebView shownPage(ReaderActivity reader) {
        // instantiateItem hands back the fragment the pager already holds for the current
        // position, so this reads the page on screen.
        Fragment page = (Fragment) reader.pagerAdapter.instantiateItem(reader.viewPager, reader.viewPager.getCurrentItem());
        ReaderWebView webView = page.getView().findViewById(ViewIds.readerWebView);
        // The page must have asked its web view to load a chapter before its load callbacks can be
        // fired.
        waitFor(() -> shadowOf(webView).getLastLoadedUrl() != null);
        // Robolectric does not run WebViewClient callbacks by itself; this fires the ones of a
        // successful load.
        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        ((ReaderWebView.JsInterface) shadowOf(webView).getJavascriptInterface("JSInterface")).onPageFinished();
        waitFor(() -> true);
        return webView;
    }

    private static ReaderWebView.JsInterface script(ReaderWebView page) {
        return (ReaderWebView.JsInterface) shadowOf(page).getJavascriptInterface("JSInterface");
    }

    private static String pageNumber(ReaderActivity reader) {
        return ((TextView) reader.findViewById(ViewIds.pageIndicator)).getText().toString();
    }

    /** A tap of the reader's right-hand page-turn zone. */
    private static void tapRightEdge(ReaderActivity reader) {
        // Five pixels in from the right edge at half height; on a 480-pixel-wide pager that is x =
        // 475.
        float x = reader.viewPager.getWidth() - 5, y = reader.viewPager.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap, not a swipe.
        reader.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        reader.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idleFor(1000);
    }

    private static <T extends Fragment> T shown(ReaderActivity reader, Class<T> type) {
        // Waits until a fragment of the type is attached, then returns the first one found.
        waitFor(() -> reader.getSupportFragmentManager().getFragments().stream().anyMatch(type::isInstance));
        return type.cast(reader.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    /** The list of one tab (0 contents, 1 bookmarks, 2 highlights) of the bookmarks dialog. */
    private static ExpandableListView tab(BookmarkTabsDialog dialog, int index) {
        ((androidx.viewpager.widget.ViewPager) dialog.getView().findViewById(ViewIds.tabsPager)).setCurrentItem(index);
        waitFor(() -> true);
        // The dialog's pager can hold several tab fragments at once, so the FRAGMENT_TAG_NUMBER
        // argument, not list order, identifies the tab.
        for (Fragment tab : dialog.getChildFragmentManager().getFragments()) {
            if (tab.getArguments().getInt("FRAGMENT_TAG_NUMBER") == index) {
                return tab.getView().findViewById(ViewIds.tabListView);
            }
        }
        // Reached when no tab fragment carries the index, failing the test.
        throw new AssertionError("no tab " + index);
    }

    @Test
    public void opensTheBookAtItsFirstPage() {
        ReaderActivity reader = open();
        ReaderWebView page = shownPage(reader);

        assertEquals(0, reader.viewPager.getCurrentItem());
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("chapter1.xhtml"));
        // "1 / 3" means the first of the book's three pages.
        assertEquals("1 / 3", ((TextView) reader.findViewById(ViewIds.pageIndicator)).getText().toString());
        List<Map<String, Object>> events = FirebaseFirestore.documentsForTest("event_page-read");
        // The last page-read event is taken as the one for the page opening showed; page_no is
        // stored 1-based as text.
        assertEquals("1", events.get(events.size() - 1).get("page_no"));
        assertEquals("101", events.get(events.size() - 1).get("book_id"));
    }

    @Test
    public void tapZoneAndSeekBarTurnThePage() {
        ReaderActivity reader = open();
        shownPage(reader);

        // A tap on the right edge turns forward, to index 1.
        tapRightEdge(reader);
        shownPage(reader);
        assertEquals(1, reader.viewPager.getCurrentItem());
        assertEquals("2 / 3", pageNumber(reader));

        SeekBar seekBar = reader.findViewById(ViewIds.pageSeekBar);
        seekBar.setProgress(0);
        // setProgress alone does not call the listener, so onProgressChanged is called with
        // fromUser true, as a drag would.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 0, true);
        // The indicator follows the drag at once, while the page stays put until the touch ends.
        assertEquals("1 / 3", pageNumber(reader)); // while dragging
        // Ending the touch is what turns the page to the seek bar's position.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        idleFor(1000);
        shownPage(reader);
        assertEquals(0, reader.viewPager.getCurrentItem());
        assertEquals("1 / 3", pageNumber(reader));
    }

    /** Marks the downloaded book fixed-layout (the store serves none), as its OPF would. */
    private void makeFixedLayout() throws Exception {
        // book.getFile() is the unpacked book's folder; the OPF is rewritten in place before
        // open(), so the reader parses it as pre-paginated.
        File opf = new File(book.getFile(), "OEBPS/content.opf");
        String text = new String(java.nio.file.Files.readAllBytes(opf.toPath()), "UTF-8");
        java.nio.file.Files.write(opf.toPath(), text.replace("</metadata>",
                "<meta property=\"rendition:layout\">pre-paginated</meta></metadata>").getBytes("UTF-8"));
    }

    @Test
    public void fixedLayoutPagesLoadInAFrameTurnAndReopenWhereLeft() throws Exception {
        makeFixedLayout();
        ReaderActivity reader = open();
        Fragment page = (Fragment) reader.pagerAdapter.instantiateItem(reader.viewPager, 0);
        // Fixed-layout pages use pageWebView, not the readerWebView of reflowable pages.
        ReaderWebView frame = page.getView().findViewById(ViewIds.pageWebView);
        // Fixed-layout pages are loaded with loadDataWithBaseURL, and the HTML passed names the
        // chapter in a quoted attribute, hence the quote and space after "chapter1.xhtml".
        waitFor(() -> shadowOf(frame).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(frame).getLastLoadDataWithBaseURL().data.contains("chapter1.xhtml' "));
        assertEquals("1 / 3", pageNumber(reader));

        tapRightEdge(reader);
        assertEquals(1, reader.viewPager.getCurrentItem());
        assertEquals("2 / 3", pageNumber(reader));
        // Destroying and opening again checks that the reader reopens at index 1, where it was
        // left.
        controller.pause().stop().destroy();
        assertEquals(1, open().viewPager.getCurrentItem());
    }

    @Test
    public void bookmarkAndHighlightSurviveReopening() {
        ReaderActivity first = open();
        ReaderWebView page = shownPage(first);
        // what the page's scripts hand over: the visible text, then a new highlight
        script(page).bookmark("Every night the quartermaster climbed the steps");
        // The page reports a new highlight with its text, id 42 and the page's full highlight
        // JSON, which brings up the highlight dialog.
        script(page).onAfterHighlight("lit the lantern", 42L, "[{\"id\":42,\"start\":10,\"end\":25}]");
        HighlightDialog note = shown(first, HighlightDialog.class);
        ((EditText) note.getView().findViewById(ViewIds.highlightLabel)).setText("by hand");
        // Dismissing the dialog keeps the note typed in it.
        note.dismiss();
        // Waits until the bookmark is stored for alice before destroying the reader.
        waitFor(() -> !first.bookData.getBookmarks(first, alice.id).isEmpty());
        controller.pause().stop().destroy();

        ReaderActivity reader = open();
        // The reopened page asks for its highlights and gets back the JSON saved from the first
        // page, unchanged.
        assertEquals("[{\"id\":42,\"start\":10,\"end\":25}]", script(shownPage(reader)).onLoadHighlightFromJSON());
        reader.findViewById(ViewIds.bookmarksButton).performClick();
        BookmarkTabsDialog dialog = shown(reader, BookmarkTabsDialog.class);
        ExpandableListAdapter highlights = tab(dialog, 2).getExpandableListAdapter();
        assertEquals(1, highlights.getGroupCount());
        View row = highlights.getGroupView(0, false, null, null);
        assertEquals("lit the lantern", ((TextView) row.findViewById(app.resources.R.ViewIds.highlightText)).getText().toString());
        assertEquals("by hand", ((TextView) row.findViewById(app.resources.R.ViewIds.highlightNote)).getText().toString());
        // In the contents tab, flat position 1 is the second entry, which opens page index 1.
        tab(dialog, 0).performItemClick(null, 1, 1);
        idleFor(1000);
        assertEquals(1, reader.viewPager.getCurrentItem());

        reader.findViewById(ViewIds.bookmarksButton).performClick();
        ExpandableListView bookmarks = tab(shown(reader, BookmarkTabsDialog.class), 1);
        assertEquals("Every night the quartermaster climbed the steps", ((Bookmark) bookmarks.getExpandableListAdapter().getGroup(0)).label);
        // The only bookmark was made on the first page, so clicking it goes back to index 0.
        bookmarks.performItemClick(null, 0, 0);
        idleFor(1000);
        assertEquals(0, reader.viewPager.getCurrentItem());
    }

    @Test
    public void highlightDialogRecoloursAndRemovesTheHighlight() {
        ReaderActivity reader = open();
        ReaderWebView page = shownPage(reader);
        script(page).onAfterHighlight("the black water", 7L, "[{\"id\":7}]");
        HighlightDialog dialog = shown(reader, HighlightDialog.class);
        // The colour button opens a popup window whose content is a list of colour and remove
        // buttons.
        dialog.getView().findViewById(ViewIds.colorButton).performClick();
        ListView colours = (ListView) shadowOf(reader.getApplication()).getLatestPopupWindow().getContentView();
        colours.getAdapter().getView(0, null, colours).findViewById(ViewIds.secondColorButton).performClick();
        // Choosing the second colour calls the page's script with that colour's hex value.
        assertEquals("changeColorLastSelectedHighlight('#8bc34a');", shadowOf(page).getLastEvaluatedJavascript());
        dialog.dismiss();
        waitFor(() -> true);
        // After dismissing, the stored highlight carries Colors.secondHighlightColor.
        assertEquals(Colors.secondHighlightColor, reader.bookData.getHighlights(reader, alice.id).get(0).color);

        // Selecting an existing highlight on the page brings its dialog back.
        script(page).onSelectHighlight(7L);
        dialog = shown(reader, HighlightDialog.class);
        dialog.getView().findViewById(ViewIds.colorButton).performClick();
        colours = (ListView) shadowOf(reader.getApplication()).getLatestPopupWindow().getContentView();
        colours.getAdapter().getView(0, null, colours).findViewById(ViewIds.removeHighlightButton).performClick();
        assertEquals("removeLastSelectedHighlight();", shadowOf(page).getLastEvaluatedJavascript());
        // The page confirms the removal with an empty highlight list, after which the stored
        // highlight should go.
        script(page).onHighlightRemoved(7L, "[]");
        waitFor(() -> reader.bookData.getHighlights(reader, alice.id).isEmpty());
    }

    @Test
    public void contentsSubEntryAndTheEntryAfterItOpenTheirOwnChapters() throws Exception {
        // the first contents entry gets a sub-entry, and a third entry follows
        File nav = new File(book.getFile(), "OEBPS/nav.xhtml");
        String text = new String(java.nio.file.Files.readAllBytes(nav.toPath()), "UTF-8");
        // The first entry now holds a nested list with the "Tide" entry, and a third entry follows
        // linking to an anchor in chapter1.xhtml.
        java.nio.file.Files.write(nav.toPath(), text.replace("Lighthouse</a></li>", "Lighthouse</a><ol>").replace("Tide</a></li>",
                "Tide</a></li></ol></li><li><a href=\"chapter1.xhtml#night\">3. Night Watch</a></li>").getBytes("UTF-8"));
        ReaderActivity reader = open();
        reader.findViewById(ViewIds.bookmarksButton).performClick();
        ExpandableListView contents = tab(shown(reader, BookmarkTabsDialog.class), 0);
        // With group 0 expanded, flat positions run: 0 "Lighthouse", 1 its child "2. Marigold
        // Tide", 2 "3. Night Watch".
        contents.expandGroup(0);
        contents.performItemClick(null, 1, 0); // "2. Marigold Tide"
        idleFor(1000);
        assertEquals(1, reader.viewPager.getCurrentItem());

        reader.findViewById(ViewIds.bookmarksButton).performClick();
        contents = tab(shown(reader, BookmarkTabsDialog.class), 0);
        contents.expandGroup(0);
        // The third entry links to chapter1.xhtml#night, so the anchor opens page index 0.
        contents.performItemClick(null, 2, 1); // "3. Night Watch"
        idleFor(1000);
        assertEquals(0, reader.viewPager.getCurrentItem());
    }

    @Test
    public void aRecreatedReaderLoadsItsBookAgainAndRestoresNoOldPageOrDialog() {
        open();
        // A first recreation checks the reader loads its book again and can show the highlight
        // dialog.
        controller.recreate();
        ReaderActivity reader = loaded();
        script(shownPage(reader)).onAfterHighlight("lit the lantern", 42L, "[{\"id\":42}]");
        shown(reader, HighlightDialog.class);
        // a book that can't be loaded again: a restored page or dialog would never get it
        assertTrue(new File(book.getFile(), "META-INF/container.xml").delete());
        controller.recreate();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(controller.get().isFinishing());
        // The reader closes with no restored page or dialog fragment left behind.
        assertTrue(controller.get().getSupportFragmentManager().getFragments().isEmpty());
    }

    /** The frame of the first page of a fixed-layout book. */
    private static ReaderWebView frame(ReaderActivity reader) {
        // Position 0 of a fixed-layout book holds its first page, whose frame is pageWebView.
        Fragment page = (Fragment) reader.pagerAdapter.instantiateItem(reader.viewPager, 0);
        return page.getView().findViewById(ViewIds.pageWebView);
    }

    @Test
    public void videoLinkOnAFixedLayoutPageOpensOnePopupOnly() throws Exception {
        makeFixedLayout();
        ReaderActivity reader = open();
        ReaderWebView frame = frame(reader);
        String video = "https://vimeo.com/76979871";
        // The client takes over a video link and starts exactly one activity carrying it as
        // TAG_LINK; the second read finding nothing proves there was only one.
        assertTrue(shadowOf(frame).getWebViewClient().shouldOverrideUrlLoading(frame, video));
        assertEquals(video, shadowOf(reader).getNextStartedActivity().getStringExtra("TAG_LINK"));
        assertNull(shadowOf(reader).getNextStartedActivity());

        PageFragment.JsBridge script = (PageFragment.JsBridge) shadowOf(frame).getJavascriptInterface("JSInterface");
        // The same link clicked through the page's script also starts exactly one activity.
        script.onLinkClick(video);
        idleFor(1000);
        assertEquals(video, shadowOf(reader).getNextStartedActivity().getStringExtra("TAG_LINK"));
        assertNull(shadowOf(reader).getNextStartedActivity());

        // With activity checking on, Robolectric throws when a started intent resolves to no
        // activity.
        shadowOf(reader.getApplication()).checkActivities(true); // no installed app opens geo: links
        script.onLinkClick("geo:3.35,101.25");
        idleFor(1000);
        // The reader stays open when no app takes the geo: link.
        assertFalse(reader.isFinishing());
    }

    @Test
    public void reflowableLinkThatNoAppOpensLeavesTheReaderOpen() {
        ReaderActivity reader = open();
        ReaderWebView page = shownPage(reader);
        shadowOf(reader.getApplication()).checkActivities(true); // no installed app opens geo: links
        script(page).onLinkClick("geo:3.35,101.25");
        // Each of the three links finds no app, and none of them closes the reader.
        script(page).onLinkClick("tel:+60312345678"); // nor mail and dial links
        script(page).onLinkClick("mailto:reader@example.com");
        idleFor(1000);
        assertFalse(reader.isFinishing());
    }

    private static SearchView searchView(ReaderActivity reader) {
        return (SearchView) ((Toolbar) reader.findViewById(ViewIds.toolbar)).getMenu().findItem(ViewIds.searchItem).getActionView();
    }

    @Test
    public void searchEditedBeforeItsResultsComeLeavesTheDropdownEmpty() throws Exception {
        makeFixedLayout();
        SearchView search = searchView(open());
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // a search ends at once, its results come at the next idle
        // The query is submitted, then changed without submitting before its results arrive.
        search.setQuery("petals", true);
        search.setQuery("petal", false);
        waitFor(() -> true);
        // The late results of "petals" must not fill the dropdown for the changed query.
        assertEquals(0, search.getSuggestionsAdapter().getCount());
    }

    @Test
    public void searchRowShowingNoResultsOpensNoEarlierResult() throws Exception {
        makeFixedLayout();
        ReaderActivity reader = open();
        SearchView search = searchView(reader);
        CursorAdapter results = search.getSuggestionsAdapter();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        search.setQuery("petals", true);
        waitFor(() -> true);
        // The first row shows the match for "petals" on page 2.
        View row = results.getView(0, null, search); // the match on page 2
        search.setQuery("quicksilver", true);
        waitFor(() -> true);
        // Passing the old row as the view to reuse checks that reuse clears its page.
        row = results.getView(0, row, search); // the same row, now "No results"
        assertEquals("", ((TextView) row.findViewById(app.resources.R.ViewIds.searchResultPage)).getText().toString());
        row.findViewById(app.resources.R.ViewIds.searchResultContainer).performClick();
        idleFor(1000);
        // Clicking the "No results" row leaves the reader on index 0 instead of going to page 2.
        assertEquals(0, reader.viewPager.getCurrentItem());
    }

    @Test
    public void fontSizeSetInSettingsReachesThePage() {
        ReaderActivity reader = open();
        shownPage(reader);
        ((Toolbar) reader.findViewById(ViewIds.toolbar)).getMenu().performIdentifierAction(ViewIds.tocItem, 0);
        ReaderSettingsFragment settings = shown(reader, ReaderSettingsFragment.class);
        SeekBar fontScale = settings.getView().findViewById(app.resources.R.ViewIds.fontScaleSeekBar);
        // Progress 12 is expected to become a text zoom of 150 on the page shown after the
        // settings apply.
        fontScale.setProgress(12);
        shadowOf(fontScale).getOnSeekBarChangeListener().onStopTrackingTouch(fontScale);
        idleFor(1000);

        assertEquals(150, shownPage(reader).getSettings().getTextZoom());
    }

    @Test
    public void searchFindsAWordAndGoesToItsPage() throws Exception {
        // The search item's visibility checks that search is offered here.
        makeFixedLayout(); // the reader offers search in fixed-layout books only
        ReaderActivity reader = open();
        MenuItem searchItem = ((Toolbar) reader.findViewById(ViewIds.toolbar)).getMenu().findItem(ViewIds.searchItem);
        assertTrue(searchItem.isVisible());
        SearchView search = (SearchView) searchItem.getActionView();
        search.setQuery("petals", true);
        CursorAdapter results = search.getSuggestionsAdapter();
        // Waits until the first row's snippet no longer starts with "Search", that is, until it
        // shows a real result.
        waitFor(() -> results.getCount() > 0 && results.getCursor().getCount() > 0
                && !((TextView) results.getView(0, null, search).findViewById(app.resources.R.ViewIds.searchResultSnippet))
                        .getText().toString().startsWith("Search"));

        View row = results.getView(0, null, search);
        assertTrue(((TextView) row.findViewById(app.resources.R.ViewIds.searchResultSnippet)).getText().toString().contains("marigold petals"));
        // The page is shown 1-based as "2", and the click goes to index 1.
        assertEquals("2", ((TextView) row.findViewById(app.resources.R.ViewIds.searchResultPage)).getText().toString());
        row.findViewById(app.resources.R.ViewIds.searchResultContainer).performClick();
        idleFor(1000);
        assertEquals(1, reader.viewPager.getCurrentItem());
    }

    @Test
    public void previewPastItsLimitShowsTheSubscriptionPrompt() {
        // the store has no preview EPUB: the book as the store lists a preview
        JsonObject preview = new Gson().toJsonTree(book).getAsJsonObject();
        preview.addProperty("preview", true);
        // The limit is stored as text, as the store lists it.
        preview.addProperty("previewPageLimit", "2");
        ReaderActivity reader = open(new Intent(opened).putExtra(ReaderActivity.BOOK_EXTRA, preview.toString()));
        shownPage(reader);
        Dialog first = ShadowDialog.getLatestDialog();
        // The first page is within the limit, so no prompt is showing.
        assertTrue(first == null || !first.isShowing());

        tapRightEdge(reader);
        shownPage(reader);
        // Turning to page 2 reaches the limit and shows the subscription prompt.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // Accepting the prompt closes the reader and starts a popup whose link begins with the
        // store's mobile login URL and alice's login key.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(reader::isFinishing);

        Intent popup = shadowOf(reader).getNextStartedActivity();
        String link = popup.getStringExtra("TAG_LINK");
        assertTrue(link, link.startsWith("https://www.bookstore.example/loginapi/mobile/" + alice.loginKey + "/"));
        ReaderPopupWebActivity web = Robolectric.buildActivity(ReaderPopupWebActivity.class, popup).setup().get();
        idleFor(1000);
        // The popup activity loads exactly the link it was given.
        assertEquals(link, shadowOf((android.webkit.WebView) web.findViewById(ViewIds.popupWebView)).getLastLoadedUrl());
    }

    @Test
    public void tappedPictureOpensZoomableAndATapClosesIt() throws Exception {
        ReaderActivity reader = open();
        ReaderWebView page = shownPage(reader);
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = context.openFileOutput("lamp.png", Context.MODE_PRIVATE)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Clicking a picture on the page starts an activity for it.
        script(page).showImage("file://" + new File(book.getFile(), "OEBPS/lamp.png").getPath());
        waitFor(() -> true);

        Intent intent = shadowOf(reader).getNextStartedActivity();
        ReaderImageActivity image = Robolectric.buildActivity(ReaderImageActivity.class, intent).setup().get();
        assertNotNull(((ImageView) image.findViewById(ViewIds.readerImageView)).getDrawable());
        // A tap on the zoom layout closes the image screen.
        image.findViewById(ViewIds.readerImageZoomLayout).performClick();
        assertTrue(image.isFinishing());
    }

    @Test
    public void aBookThatCannotBeOpenedShowsItsErrorAndCloses() {
        // a damaged download: the book's folder is there, so the home screen opens it
        assertTrue(new File(book.getFile(), "META-INF/container.xml").delete());
        // The original intent is used here, as the home screen would open the damaged book.
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, opened).setup().get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast carries the parse error's code and text before the reader finishes.
        assertEquals("Error 103: not an epub format. container.xml is missing", ShadowToast.getTextOfLatestToast());
        assertTrue(reader.isFinishing());
    }
}
