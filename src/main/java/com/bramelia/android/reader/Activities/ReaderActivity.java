/*
 * Shows an EPUB book in a swipeable pager, where fixed-layout (pre-paginated) books show one or
 * two pages per item and reflowable books show one chapter per item, with an end-of-book item
 * after the last. onCreate decodes the user and book from JSON intent extras and builds the
 * EpubBook on a background thread. It then posts initReader to the main thread, which sets up
 * orientation, system UI, gestures, toolbar, seek bar and pager in turn. The reading position
 * comes from pager selections, seek bar drags and recordPagePosition. It is saved through
 * bookData, shown in the page indicator, and reported as Firestore page-read documents and
 * Analytics events. Most members read bookData, so they assume loading has finished.
 */
package com.bramelia.android.reader.Activities;

import com.google.android.gms.analytics.HitBuilders.EventBuilder;
import com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder;
import com.google.android.gms.analytics.Tracker;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GestureDetectorCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.bramelia.android.BaseApplication;
import com.bramelia.android.reader.Models.Chapter;
import com.bramelia.android.reader.Models.EpubBook;
import com.bramelia.android.reader.Models.PageSegment;
import com.bramelia.android.reader.Models.SearchResult;
import com.bramelia.android.reader.Views.ReaderViewPager;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.firebase.Timestamp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.gson.Gson;

import model.Book;

import app.reader.dialogs.BookmarkTabsDialog;
import fragments.EndOfBookFragment;
import app.reader.dialogs.PageFragment;
import app.reader.dialogs.ReaderSettingsFragment;
import app.reader.dialogs.ReflowFragment;

import app.resources.BoolRes;
import app.resources.Dimens;
import resources.Drawables;
import resources.LayoutIds;
import app.resources.MenuRes;
import app.resources.Strings;
import resources.Styles;
import app.resources.ViewIds;

import app.reader.ui.SearchSuggestionAdapter;

import session.UserSession;

import transformers.ReaderPageTransformer;

import app.util.AppUtils;
import app.util.FullscreenHelper;
import app.util.ViewAnimator;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReaderActivity extends AppCompatActivity {
    public static String BOOK_EXTRA = "TAG_BOOK";
    public static String USER_EXTRA = "TAG_USER";
    public static String LOCKDOWN_EXTRA = "TAG_LOCKDOWN";
    /**
     * Action of the broadcast that recordPagePosition sends after every position update.
     */
    public static String PAGE_CHANGED_ACTION = "com.bramelia.android.reader.Activities.ReaderActivity.PAGECHANGEDBROADCAST";
    /**
     * Created on the main thread, so hideUiRunnable runs on the main looper; only scheduleHideUi
     * posts to it.
     */
    private final Handler delayHandler = new Handler();
    private final int animationDuration = 200;
    private final boolean enabled = false;
    private final Handler idleHandler = new Handler();
    /**
     * Used by setScrollDelay to post resetScrollDelayRunnable.
     */
    private final Handler pageChangeHandler = new Handler();
    private final Runnable emptyRunnable = () -> {
    };
    public FullscreenHelper systemUiController;
    private Book book;
    public EpubBook bookData;
    public UserSession user;
    public ReaderViewPager viewPager;
    public PageAdapter pagerAdapter;
    /**
     * Set by setScrollDelay and put back to 0 by resetScrollDelayRunnable once that many
     * milliseconds have passed.
     */
    public int scrollDelay = 0;
    public Intent pageChangedIntent = new Intent(PAGE_CHANGED_ACTION);
    /**
     * True when the last tap turned a page or toggled the controls; every single tap-up clears it
     * first.
     */
    public boolean tapNavigated;
    /**
     * Keyword of the last chosen search result, stored just before goToPage jumps to its chapter.
     */
    public String pendingSearchTarget;
    SearchView searchView;
    FirebaseFirestore firestore = FirebaseFirestore.getInstance();
    /**
     * Set just before code moves the pager, and cleared in onPageSelected once the move lands.
     */
    boolean programmaticScroll = false;
    private final Gson gson = new Gson();
    /**
     * Read from LOCKDOWN_EXTRA, defaulting to false when the extra is absent.
     */
    public boolean lockdown = false;
    private ShowcaseView showcaseView;
    private GestureDetectorCompat gestureDetector;
    // Consulted before turning reflowable pages; a true result stops the pager from moving
    public PageTurnGuard pageTurnGuard;
    private final Runnable hideUiRunnable = new Runnable() {
        public void run() {
            // The controller is only created in initReader, so an earlier run does nothing.
            if (systemUiController != null) {
                systemUiController.hide();
            }
        }
    };
    private ViewPager.OnPageChangeListener pageChangeListener;
    private SeekBar pageSeekBar;
    private TextView pageIndicator;
    private final Runnable resetScrollDelayRunnable = new Runnable() {
        @Override
        public void run() {
            scrollDelay = 0;
        }
    };
    /**
     * Ratio within a chapter that goToPage and scrollToPage store before moving the pager;
     * scrollToPage fills it from the saved in-chapter position.
     */
    public float scrollOffset = 0.0f;
    /**
     * Runs on the main thread once bookData has loaded. A lock value of 1 asks for portrait and 2
     * for landscape, but on API 26 both leave the orientation unspecified. Any other value keeps
     * the current request.
     */
    private void initReader() {
        // Lock orientation before building the pager
        if (bookData.getOrientationLock(this) == 1) {
            if (Build.VERSION.SDK_INT != 26) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        } else if (bookData.getOrientationLock(this) == 2) {
            if (Build.VERSION.SDK_INT != 26) {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        }

        // Order matters: setupSeekBar creates pageChangeListener, which setupViewPager registers,
        // so swapping them would register a null listener.
        setupSystemUi();

        gestureDetector = new GestureDetectorCompat(this, new ReaderGestureListener());

        setupToolbar();
        setupSeekBar();
        setupViewPager();

        // Scroll to the last saved page after a delay
        new Handler().postDelayed(() -> scrollToPage(getCurrentPageIndex(), true), 800);
    }


    /**
     * Completion callbacks of the Firestore write in sendReadingEvent; they only log.
     */
    private static void logWriteSuccess(DocumentReference documentReference) {
        Log.d("ReaderActivity", "DocumentSnapshot written with ID: " + documentReference.getId());
    }

    private static void logWriteError(Exception e) {
        Log.d("ReaderActivity", "Error adding document", e);
    }

    /**
     * The page strings are parsed as integers, so non-numeric input throws NumberFormatException.
     * With subscriptions on and a preview book, any page at or past the limit shows the
     * subscription prompt: with limit "10", page "10" prompts but "9" does not. The event document
     * is still written either way. Each call adds one document, carrying a client timestamp and a
     * server timestamp that Firestore fills in on write.
     */
    private void sendReadingEvent(String user_id, String book_id, String page_no, String total_pages) {
        if(getResources().getBoolean(BoolRes.subscriptionEnabled) && book.isPreview() && Integer.parseInt(page_no) >= Integer.parseInt(book.getPreviewPageLimit())) {
            showSubscriptionPrompt();
        }

        String app_id = getString(Strings.appName);

        Log.d("ReaderActivity", "sendReadingDataToFirebase: " + getString(Strings.appName) + " " + user_id + " " + book_id + " " + page_no + " " + total_pages);

        Map<String, Object> reading = new HashMap<>();
        reading.put("app", app_id);
        reading.put("os", "Android" );
        reading.put("user_id", user_id);
        reading.put("book_id", book_id);
        reading.put("page_no", page_no);
        reading.put("total_pages", total_pages);
        reading.put("event_timestamp", new Timestamp(new Date()));
        reading.put("server_timestamp", FieldValue.serverTimestamp());

// Add a new document with a generated ID
        firestore.collection("event_page-read")
                .add(reading)
                .addOnSuccessListener(documentReference -> logWriteSuccess(documentReference))
                .addOnFailureListener(e -> logWriteError(e));
    }

    /**
     * Wires the bookmarks button, page indicator and seek bar, and creates the pager's page change
     * listener. The seek bar works in page units for pre-paginated books and in segment units for
     * reflowable ones.
     */
    private void setupSeekBar() {

        ImageButton bookmarksBtn = findViewById(ViewIds.bookmarksButton);
        bookmarksBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment newFragment = BookmarkTabsDialog.newInstance(view);
                newFragment.show(getSupportFragmentManager(), "");
            }
        });

        pageIndicator = findViewById(ViewIds.pageIndicator);
        pageSeekBar = findViewById(ViewIds.pageSeekBar);
        if (bookData.isPrePaginated()) {
            int chaptersCount = bookData.getChapterCount();
            // Max ends up equal to the chapter count, and the shown total is max + 1 so it counts
            // the end-of-book item: 20 chapters give max 20 and "1 / 21".
            int pageCount = chaptersCount - 1;
            pageSeekBar.setMax(pageCount + 1);
            pageSeekBar.setProgress(getCurrentPageIndex());
            int currPage = pageSeekBar.getProgress() + 1;
            int totalPages = pageSeekBar.getMax() + 1;
            pageIndicator.setText(currPage + " / " + totalPages);
            // One reading event is sent for the starting page as soon as the bar is set up.
            sendReadingEvent(user.id,
                    bookData.getStorageSuffix(),
                    String.valueOf(currPage),
                    String.valueOf(totalPages));
            pageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // fromUser is not checked, so programmatic moves made from onPageSelected also
                    // update the label and send an event.
                    String prePaginatedTotal = String.valueOf(seekBar.getMax() + 1);
                    String prePaginatedCurr = String.valueOf(progress + 1);
                    pageIndicator.setText(prePaginatedCurr + " / " + prePaginatedTotal);
                    sendReadingEvent(user.id,
                            bookData.getStorageSuffix(),
                            prePaginatedCurr,
                            prePaginatedTotal);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Nothing Here
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // A progress equal to the chapter count jumps straight to that pager item. Any
                    // other value is divided by 2 in double-page mode, so progress 7 becomes item
                    // 3.
                    if (seekBar.getProgress() == bookData.getChapterCount()) {
                        viewPager.setCurrentItem(seekBar.getProgress(), false);
                    } else {
                        scrollToPage(seekBar.getProgress() / (isDoublePageMode() ? 2 : 1), false);
                    }
                }
            });
        } else {
            int pageCount = bookData.getSegments().size();
            pageCount = pageCount - 1;
            // Preview books under subscriptions cap the bar at the preview page limit, and the
            // bookmarks button is hidden.
            if (getResources().getBoolean(BoolRes.subscriptionEnabled) && book.isPreview()) {
                pageSeekBar.setMax(Integer.parseInt(book.getPreviewPageLimit()));
                bookmarksBtn.setVisibility(View.GONE);
            } else {
                pageSeekBar.setMax(pageCount + 1);
            }
            pageSeekBar.setProgress(pageSeekBar.getProgress());
            int currPage = pageSeekBar.getProgress() + 1;
            int totalPages = pageSeekBar.getMax() + 1;
            pageIndicator.setText(currPage + " / " + totalPages);
            pageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags relabel here; recordPagePosition writes the label itself
                    // when it moves the bar.
                    if (fromUser) {
                        pageIndicator.setText((progress + 1) + " / " + (seekBar.getMax() + 1));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Nothing Here
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Progress equal to the segment count is used directly as a pager item.
                    // Otherwise the segment at that index supplies the chapter and in-chapter
                    // offset passed to goToPage.
                    if (seekBar.getProgress() == bookData.getSegments().size()) {
                        viewPager.setCurrentItem(seekBar.getProgress(), true);
                    } else {
                        PageSegment segment = bookData.getSegments().get(seekBar.getProgress());
                        goToPage(segment.chapterIndex, segment.offset);
                    }
                }
            });
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Turns an adapter position back into a page index, so item 3 in double-page mode
                // is page 6. The saved page therefore stays in single-page units, which
                // getCurrentPageIndex halves again.
                int page = position * (isDoublePageMode() ? 2 : 1);
                if (bookData.isPrePaginated()) {
                    pageSeekBar.setProgress(page);
                }
                bookData.saveLastVisitedPage(ReaderActivity.this, user.id, page);
                programmaticScroll = false;
                trackPageChanged();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        };
    }

    /**
     * Hides the status and navigation bars and slides the reader's bars in or out whenever the
     * controller's visibility changes.
     */
    private void setupSystemUi() {
        systemUiController = new FullscreenHelper(this, getWindow().getDecorView(),
                View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        systemUiController.setup();

        View topBar = findViewById(ViewIds.topBar);
        View bottomBar = findViewById(ViewIds.bottomBar);
        View chapterBar = findViewById(ViewIds.chapterBar);

        boolean hasSoftNavBar = AppUtils.hasNavigationBar(this);
        // With an on-screen navigation bar, bottom padding of its height keeps the reader's bars
        // from sitting under it.
        if (hasSoftNavBar) {
            View rootContainer = findViewById(ViewIds.rootContainer);
            rootContainer.setPadding(0, 0, 0, AppUtils.getNavigationBarHeight(ReaderActivity.this));
            bottomBar.getAlpha();
        }

        systemUiController.setVisibilityListener(new FullscreenHelper.VisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                if (visible) {
                    ViewAnimator.show(topBar, ViewAnimator.TOP, animationDuration);
                    ViewAnimator.show(bottomBar, ViewAnimator.BOTTOM, animationDuration);
                    ViewAnimator.show(chapterBar, ViewAnimator.BOTTOM, animationDuration);
                } else {
                    // Hiding the controls also clears the search query and collapses the search
                    // view.
                    if (searchView != null) {
                        searchView.setQuery("", false);
                        searchView.setIconified(true);
                    }
                    ViewAnimator.hide(topBar, ViewAnimator.TOP, animationDuration, false);
                    ViewAnimator.hide(bottomBar, ViewAnimator.BOTTOM, animationDuration, false);
                    ViewAnimator.hide(chapterBar, ViewAnimator.TOP, animationDuration, false);
                }
            }
        });
    }

    /**
     * Sets the title, subtitle, menu actions and search suggestions. searchView is taken from the
     * search item for both book types, even when that item is hidden.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.inflateMenu(MenuRes.readerMenu);
        toolbar.setNavigationIcon(Drawables.backIcon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setTitle(bookData.getTitle());
        toolbar.setSubtitle(bookData.getBookId());
        if (bookData.isPrePaginated()) {
            MenuItem tocBtn = toolbar.getMenu().findItem(ViewIds.tocItem);
            tocBtn.setVisible(false);
        }
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The settings dialog opens from this item only when subscriptions are enabled and
                // the book is not a preview; every other click returns false.
                if (item.getItemId() == ViewIds.tocItem && getResources().getBoolean(BoolRes.subscriptionEnabled)
                        && !getBookInfo(ReaderActivity.this).isPreview()) {
                    DialogFragment newFragment = ReaderSettingsFragment.newInstance(findViewById(ViewIds.tocItem));
                    newFragment.show(getSupportFragmentManager(), "");
                    return true;
                }
                return false;
            }
        });

        if (!bookData.isPrePaginated()) {
            MenuItem searchItem = toolbar.getMenu().findItem(ViewIds.searchItem);
            searchItem.setVisible(false);
        }
        MenuItem searchItem = toolbar.getMenu().findItem(ViewIds.searchItem);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        AppCompatAutoCompleteTextView searchText =
                searchView.findViewById(ViewIds.searchSrcText);
        if (searchText != null) {
            // Gives the suggestion drop-down a white background; skipped if the text field is not
            // found.
            searchText.setDropDownBackgroundResource(android.R.color.white);
        }

        SearchSuggestionAdapter.setUp(this, searchView, new SearchSuggestionAdapter.OnResultClickListener() {
            @Override
            public void onResultClick(SearchResult result) {
                pendingSearchTarget = result.keyword;
                // The result's chapter index is passed as a pager position, starting at the top of
                // the chapter.
                goToPage(result.chapterIndex, 0f);
            }
        });
    }

    private void setupViewPager() {
        viewPager = findViewById(ViewIds.viewPager);
        // Built with the chapter count and without placeholders, so real pages are produced at
        // once.
        pagerAdapter = new PageAdapter(getSupportFragmentManager(),
                bookData.getChapterCount(), bookData.isPrePaginated(), false);
        viewPager.setAdapter(pagerAdapter);

        if (bookData.isRightToLeft()) {
            viewPager.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        viewPager.addOnPageChangeListener(pageChangeListener);

        final ReaderPageTransformer pageTransformer = new ReaderPageTransformer();
        pageTransformer.setScaleEnabled(false);
        pageTransformer.setAngle(10);

        // The first argument makes the pager draw pages in reverse order while the transformer
        // runs.
        viewPager.setPageTransformer(true, pageTransformer);
    }

    /**
     * Deletes every file in the app's private files directory, not only this book's. It runs after
     * the book loads and again on destroy.
     */
    private void clearCacheFiles() {
        String[] fileNames = this.fileList();
        for (String file : fileNames) {
            this.deleteFile(file);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Pages and dialogs need bookData, which is loaded again below, so none is restored; the
        // pager in activity_reader saves no state either.
        super.onCreate(null);
        // Night mode is forced off and the language is applied before the layout is inflated, so
        // both take effect on the reader's views.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        ((BaseApplication) getApplication()).applyLanguage(this);
        setContentView(LayoutIds.activityReader);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            this.user = gson.fromJson(bundle.getString(USER_EXTRA),
                    UserSession.class);
            this.book = gson.fromJson(bundle.getString(BOOK_EXTRA),
                    Book.class);
            // Tags crash reports with the book id.
            crashlytics.setCustomKey("book_id", book.getId());
            this.lockdown = bundle.getBoolean(LOCKDOWN_EXTRA, false);
            // EpubBook is built off the main thread on a one-thread executor. All UI work is
            // posted back through a main-looper handler.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Handler handler = new Handler(Looper.getMainLooper());
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        bookData = new EpubBook(getApplicationContext(), getBookInfo(ReaderActivity.this),
                                user);
                    } catch (Exception e) {
                        // A book that cannot be opened shows the error and closes the reader.
                        handler.post(() -> {
                            Toast.makeText(ReaderActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                            finish();
                        });
                        return;
                    }
                    // Files are cleared only after the book has loaded, and before initReader is
                    // posted.
                    clearCacheFilesFor(ReaderActivity.this);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            initReaderAfterLoad(ReaderActivity.this);
                        }
                    });
                }
            });
        } else {
            // Without extras there is no user or book, so the reader closes at once.
            Toast.makeText(this, "Error 001: Bundle is empty", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        clearCacheFiles();
        super.onDestroy();
    }

    /**
     * Removing before posting means repeated calls push the hide back to one second after the last
     * call.
     */
    private void scheduleHideUi() {
        delayHandler.removeCallbacks(this.hideUiRunnable);
        delayHandler.postDelayed(this.hideUiRunnable, 1000);
    }

    /**
     * Returns the saved page as an adapter position: saved page 7 gives 3 in double-page mode and
     * 7 otherwise.
     */
    public int getCurrentPageIndex() {
        int current = this.bookData.getLastVisitedPage(this, user.id);
        if (isDoublePageMode()) {
            current = (int) Math.floor(current / 2f);
        }
        return current;
    }

    /**
     * Applies the same halving to a chapter index, so 5 becomes 2 in double-page mode.
     */
    public int toAdapterPosition(int chapterIndex) {
        if (isDoublePageMode()) {
            return (int) Math.floor(chapterIndex / 2f);
        }
        return chapterIndex;
    }

    // BackPressed
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * pageIndex is an adapter position. When the target is the current item or a neighbour
     * (current 4, target 3, 4 or 5), the pager already holds those fragments, so
     * notifyDataSetChanged forces them to be recreated after scrollOffset has been set. Errors are
     * sent to Crashlytics instead of being thrown.
     */
    public void goToPage(int pageIndex, float scrollToRatio) {
        try {
            int currentPage = viewPager.getCurrentItem();
            boolean itemInPageQueue = pageIndex == currentPage ||
                    pageIndex == currentPage - 1 ||
                    pageIndex == currentPage + 1;

            this.scrollOffset = scrollToRatio;
            programmaticScroll = true;
            viewPager.setCurrentItem(pageIndex, true);

            if (viewPager.getAdapter() != null && itemInPageQueue) {
                viewPager.getAdapter().notifyDataSetChanged();
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Does nothing when the target equals the saved page index and no offset is to be restored;
     * the comparison is with the saved page, not the pager's current item. Otherwise it clears the
     * adapter's placeholder state and rebuilds every fragment.
     */
    public void scrollToPage(int pageIndex, boolean shouldUsePreviousOffset) {
        if (pageIndex == getCurrentPageIndex() && !shouldUsePreviousOffset) return;

        if (shouldUsePreviousOffset) {
            this.scrollOffset = this.bookData.getLastVisitedPageInChapter(this, user.id);
        }

        programmaticScroll = true;
        viewPager.setCurrentItem(pageIndex, true);

        if (pagerAdapter != null) {
            pagerAdapter.clearPlaceholder();
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Finds the chapter by its file name and converts it to an adapter position. Errors are only
     * printed.
     */
    public void onChapterFileSelected(Chapter chapter) {
        try {
            scrollToPage(toAdapterPosition(this.bookData.findChapterIndex(chapter.file.getName())), false);
            viewPager.getAdapter().notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fixed-source and reflowable books never use spreads. Spread mode 3 always does, modes 1 and
     * 4 do so only in landscape, mode 2 only in portrait, and any other value never does.
     */
    public boolean isDoublePageMode() {
        if (bookData.isFixedSource() || !bookData.isPrePaginated()) return false;

        switch (bookData.getSpreadMode(this)) {
            case 3:
                return true;

            case 4:
                return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

            case 2:
                return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

            case 1:
                return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

            default:
                return false;
        }
    }

    /**
     * Rebuilds the pages and returns to the saved page with no delay.
     */
    public void refreshPages() {
        setScrollDelay(0);
    }

    public void setScrollDelay(int delay) {
        // Does nothing until the pager has an adapter, since it rebuilds pages through it.
        if (viewPager == null || viewPager.getAdapter() == null) return;

        scrollDelay = delay;
        pageChangeHandler.removeCallbacks(resetScrollDelayRunnable);
        pageChangeHandler.postDelayed(resetScrollDelayRunnable, scrollDelay);

        // The page is read before rebuilding so the reader lands back on the same saved page, at
        // its saved offset.
        int currentPage = getCurrentPageIndex();
        viewPager.getAdapter().notifyDataSetChanged();
        scrollToPage(currentPage, true);
    }

    /**
     * Sends an Analytics event with user id, book id, app name and tracking tag in custom
     * dimensions 1, 2, 3 and 5.
     */
    public void trackPageChanged() {
        // Obtain the shared Tracker instance
        BaseApplication application = (BaseApplication) getApplication();
        Tracker tracker = application.getTracker();
        tracker.send(new EventBuilder()
                .setCategory("Reader Statistics")
                .setAction("Page Changed")
                .setLabel(book.getId())
                .setCustomDimension(1, user.id)
                .setCustomDimension(2, book.getId())
                .setCustomDimension(3, ReaderActivity.this.getString(Strings.appName))
                .setCustomDimension(5, book.getTrackingTag())
                .build());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (showcaseView != null) {
            showcaseView.hide();
        }
        // Rotation can switch double-page mode on or off and so change getCount, so the pages are
        // rebuilt and repositioned with an 800 ms delay value.
        setScrollDelay(800);
    }

    public String getBookKey() {

        return bookData.getBookKey(this, user);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector only exists once the book has finished loading
        return (gestureDetector != null && gestureDetector.onTouchEvent(ev)) || super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Immersive mode is applied again on every resume, along with a screen-view hit that uses
        // the same dimensions as trackPageChanged.
        if (getResources().getBoolean(BoolRes.immersiveMode)) {
            AppUtils.hideSystemUi(ReaderActivity.this.getWindow().getDecorView());
        }
        BaseApplication application = (BaseApplication) getApplication();
        Tracker tracker = application.getTracker();
        tracker.setScreenName("Reader");
        tracker.send(new ScreenViewBuilder()
                .setCustomDimension(1, user.id)
                .setCustomDimension(2, book.getId())
                .setCustomDimension(3, ReaderActivity.this.getString(Strings.appName))
                .setCustomDimension(5, book.getTrackingTag())
                .build());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * scrollX and next are fractions of the chapter's width, scaled by its page count and added to
     * the chapter's first global page. For example, a 10-page chapter starting at page 30 with
     * scrollX 0.2 and next 0.4 gives start 32 and end 33, shows "33~34 / total", and sends events
     * for pages 33 and 34.
     */
    public void recordPagePosition(float scrollX, int chapter, float next) {
        System.out.println("Update seek bar | Current : " + scrollX + " , chapter : " + chapter + " , Next : " + next);
        int chaptersAccumulatedCount;
        int pageScrollStart;
        int pageScrollEnd;
        try {
            // If the chapter cannot be located, the segment count is used as its starting page.
            chaptersAccumulatedCount = bookData.indexOfChapter(chapter);
        } catch (Exception e) {
            chaptersAccumulatedCount = this.bookData.getSegments().size();
            e.printStackTrace();
        }
        this.bookData.saveLastVisitedPageInChapter(this, user.id, scrollX);
        System.out.println("accChapter : " + chaptersAccumulatedCount +
                ", total chapter pages : " +
                this.bookData.getChapterPageCount(chapter));
        if (this.bookData.isRightToLeft()) {
            // Right-to-left books count from the chapter's end: with 10 pages and scrollX 0.2,
            // currStart is floor(10 - 2) = 8.
            int currStart = (int) Math.floor(this.bookData.getChapterPageCount(chapter) - scrollX * this.bookData.getChapterPageCount(chapter));
            pageScrollStart = chaptersAccumulatedCount + currStart;
            int currEnd = (int) Math.floor(this.bookData.getChapterPageCount(chapter) - next * this.bookData.getChapterPageCount(chapter) - 1);
            pageScrollEnd = chaptersAccumulatedCount + currEnd;
        } else {
            int currStart = (int) Math.floor(scrollX * this.bookData.getChapterPageCount(chapter));
            pageScrollStart = chaptersAccumulatedCount + currStart;
            int currEnd = (int) Math.floor(next * this.bookData.getChapterPageCount(chapter)) - 1;
            pageScrollEnd = chaptersAccumulatedCount + currEnd;
        }
        pageSeekBar.setProgress(pageScrollStart);
        pageIndicator.setText((pageScrollStart + 1)
                + (pageScrollEnd > pageScrollStart ? "~" + (pageScrollEnd + 1) : "")
                + " / " + (pageSeekBar.getMax() + 1));
        int totalPages = pageSeekBar.getMax() + 1;
        String totalPagesString = String.valueOf(totalPages);
        // Sends one reading event per visible page, numbered from 1; no event is sent when end is
        // below start.
        while (pageScrollStart <= pageScrollEnd) {
            sendReadingEvent(this.user.id,
                    bookData.getStorageSuffix(),
                    String.valueOf(pageScrollStart + 1),
                    totalPagesString);
            pageScrollStart++;
        }
        trackPageChanged();
        this.sendBroadcast(this.pageChangedIntent);
    }

    public void showSubscriptionPrompt() {
        // The timestamp is in seconds plus 1000. The signature hashes it together with the user's
        // signing value, and both go into the subscribe URL after the login key.
        String timestamp = (System.currentTimeMillis() / 1000 + (1000)) + "";
        String userID = user.loginKey;
        String signature = AppUtils.hash(timestamp + user.signingSecret);
        String subscribeToUrl = getResources().getString(Strings.baseUrl) +
                "loginapi/mobile/" + userID +
                "/" + timestamp + "/" + signature + "/subscribe/page";
        new AlertDialog.Builder(this, Styles.dialogTheme)
                .setTitle("Oops. You've reached the end of the preview")
                .setMessage("Access this e-book and more titles in our subscription packages")
                .setPositiveButton("Yes, sign me up!", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent popupIntent = new Intent(ReaderActivity.this, ReaderPopupWebActivity.class)
                                .putExtra("TAG_LINK", subscribeToUrl);
                        startActivity(popupIntent);
                        finish();
                    }
                })
                .setCancelable(false)
                .setNegativeButton("Maybe next time", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        goToPage(0, 0f);
                        dialog.dismiss();
                    }
                })
                .setIcon(Drawables.dialogIcon)
                .show();
    }

    // Restarts the delayed hiding of the reader controls
    public void requestHideUi() {
        scheduleHideUi();
    }

    /**
     * A true result means the guard handled the turn itself, so the pager stays put. The gesture
     * listener always passes animate as true.
     */
    public interface PageTurnGuard {
        boolean handlePrevious(boolean animate);

        boolean handleNext(boolean animate);
    }

    /**
     * Turns taps in the side strips into page turns and double taps in the centre into a control
     * toggle.
     */
    public class ReaderGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Hiding the showcase on every toggle keeps it from covering the controls.
         */
        void toggleControls() {
            if (systemUiController != null) {
                systemUiController.toggle();
            }
            if (getShowcaseView(ReaderActivity.this) != null) {
                getShowcaseView(ReaderActivity.this).hide();
            }
        }

        void goToNextPage() {
            try {
                if (bookData.isPrePaginated()) {
                    // The last item is the end-of-book page, so no turn goes past it.
                    if (viewPager.getCurrentItem() >= viewPager.getAdapter().getCount() - 1) return;
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                } else {
                    // Reflowable books move the pager only when a guard exists and declines the
                    // turn; with no guard, edge taps do nothing.
                    if (pageTurnGuard == null || pageTurnGuard.handleNext(true)
                            || viewPager.getCurrentItem() >= viewPager.getAdapter().getCount() - 1) return;
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        void goToPreviousPage() {
            try {
                if (bookData.isPrePaginated()) {
                    if (viewPager.getCurrentItem() <= 0) return;
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
                } else {
                    if (pageTurnGuard == null || pageTurnGuard.handlePrevious(true)
                            || viewPager.getCurrentItem() <= 0) return;
                    viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Only the centre rectangle, inset by the tap zone on each side, counts: with width
            // 1080 and a zone of 200, x must fall between 200 and 880.
            float width = viewPager.getWidth();
            float height = viewPager.getHeight();
            float offset = getResources().getDimension(Dimens.tapZoneWidth);
            float verticalOffset = getResources().getDimension(Dimens.tapZoneHeight);
            float x = e.getX();
            float y = e.getY();

            if (x > offset && x < width - offset && y > verticalOffset && y < height - verticalOffset) {
                toggleControls();
                tapNavigated = true;
            }
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            tapNavigated = false;
            // Fixed-source books never turn pages by tapping.
            if (bookData.isFixedSource()) return super.onSingleTapUp(e);

            float width = viewPager.getWidth();
            float height = viewPager.getHeight();
            float offset = getResources().getDimension(Dimens.tapZoneWidth);
            float verticalOffset = getResources().getDimension(Dimens.tapZoneHeight);
            float x = e.getX();
            float y = e.getY();

            // The left strip always goes back and the right strip forward, even for right-to-left
            // books. The event is turned into a cancel so the views below do not treat it as a
            // tap.
            if (x < offset && y > verticalOffset && y < height - verticalOffset) {
                goToPreviousPage();
                tapNavigated = true;
                e.setAction(MotionEvent.ACTION_CANCEL);
            } else if (x > width - offset && y > verticalOffset && y < height - verticalOffset) {
                goToNextPage();
                tapNavigated = true;
                e.setAction(MotionEvent.ACTION_CANCEL);
            }
            return super.onSingleTapUp(e);
        }

    }

    /**
     * Package-level static accessors that reach this activity's private members and methods
     * through a passed instance.
     */
    static Book getBookInfo(ReaderActivity readerActivity) {
        return readerActivity.book;
    }

    static ShowcaseView getShowcaseView(ReaderActivity readerActivity) {
        return readerActivity.showcaseView;
    }

    static SeekBar getPageSeekBar(ReaderActivity readerActivity) {
        return readerActivity.pageSeekBar;
    }

    static TextView getPageIndicator(ReaderActivity readerActivity) {
        return readerActivity.pageIndicator;
    }

    static void initReaderAfterLoad(ReaderActivity readerActivity) {
        readerActivity.initReader();
    }

    static void sendReadingEventFor(ReaderActivity activity, String user_id, String book_id, String page_no, String total_pages) {
        activity.sendReadingEvent(user_id, book_id, page_no, total_pages);
    }

    static void clearCacheFilesFor(ReaderActivity activity) {
        activity.clearCacheFiles();
    }

    /**
     * Fragments for each pager item: the pages or chapters, plus one final end-of-book item.
     */
    public class PageAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {
        private final int pageCount;
        private final boolean prePaginated;
        private boolean showPlaceholder;

        PageAdapter(FragmentManager fm, int pageCount, boolean prePaginated, boolean showPlaceholder) {
            super(fm);
            this.pageCount = pageCount;
            this.showPlaceholder = showPlaceholder;
            this.prePaginated = prePaginated;
        }

        @Override
        public int getCount() {
            int count = pageCount;
            // Double-page mode halves the count and rounds up: 21 pages give 11 spreads, and 12
            // items with the end item.
            if (prePaginated && isDoublePageMode()) {
                count = (int) Math.ceil(pageCount / 2f);
            }
            return count + 1;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged destroy and recreate all live
            // fragments, which the activity relies on to reposition them.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // While the placeholder flag is set, every item is an empty fragment; clearPlaceholder
            // turns it off for later rebuilds.
            if (showPlaceholder) {
                return new Fragment();
            }
            if (position == getCount() - 1) {
                return new EndOfBookFragment();
            }
            return prePaginated
                    ? PageFragment.newInstance(position)
                    : ReflowFragment.newInstance(position);
        }

        void clearPlaceholder() {
            this.showPlaceholder = false;
        }
    }
}
