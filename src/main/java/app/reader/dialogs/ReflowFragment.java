/*
 * Shows one chapter of a reflowable book in a ReaderWebView and handles its bookmark toggle.
 * onCreateView takes the host ReaderActivity and the page index from the arguments. initViews then
 * themes the views, sets up the web view and its client, and calls loadPage, which installs a
 * ReflowPageCallback that reports back through the static accessors. Only the fragment visible to
 * the user installs its page-turn guard on the activity, and bookmark state is re-read from book
 * data on every check.
 */
package app.reader.dialogs;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.login.LoginHelper;
import app.resources.BoolRes;
import app.resources.LayoutRes;
import app.resources.ViewIds;
import app.util.ViewAnimator;
import com.bramelia.android.reader.Activities.ReaderActivity;
import com.bramelia.android.reader.Models.Bookmark;
import com.bramelia.android.reader.Models.FontSettings;
import com.bramelia.android.reader.Views.ReaderViewPager;
import com.bramelia.android.reader.Views.ReaderWebView;

import java.util.ArrayList;

public class ReflowFragment extends Fragment {

    private ReaderActivity readerActivity;
    private ReaderWebView webView;
    private ImageView bookmarkIcon;
    private View bookmarkButton;
    private View emptyView;
    private View rootView;
    /**
     * Index passed to newInstance; it selects the chapter file to load and is the pos stored with
     * bookmarks made here.
     */
    private int pageIndex;

    /**
     * Last progress values reported by the web view through ReflowPageCallback; setUserVisibleHint
     * replays them to the activity when this page becomes visible.
     */
    float currentProgress = 0.0f;
    float nextProgress = 0.0f;

    /**
     * Forwards the activity's previous and next page requests to the web view and returns its
     * result; it is handed to the activity only while this fragment is visible.
     */
    private final ReaderActivity.PageTurnGuard pageTurnGuard =
            new ReaderActivity.PageTurnGuard() {
                @Override
                public boolean handlePrevious(boolean enableAnimation) {
                    return webView.goToPreviousPage(enableAnimation);
                }

                @Override
                public boolean handleNext(boolean enableAnimation) {
                    return webView.goToNextPage(enableAnimation);
                }
            };

    // Accessors used by the page callback and its tasks.
    static ReaderActivity getReaderActivity(ReflowFragment fragment) {
        return fragment.readerActivity;
    }

    static ImageView getBookmarkIcon(ReflowFragment fragment) {
        return fragment.bookmarkIcon;
    }

    static int getPageIndex(ReflowFragment fragment) {
        return fragment.pageIndex;
    }

    static ReaderActivity.PageTurnGuard getPageTurnGuard(ReflowFragment fragment) {
        return fragment.pageTurnGuard;
    }

    static ReaderWebView getWebView(ReflowFragment fragment) {
        return fragment.webView;
    }

    static void updateBookmarkIcon(ReflowFragment fragment) {
        fragment.refreshBookmarkIcon();
    }

    /**
     * Shows the corner icon when a stored bookmark matches this chapter and the web view's current
     * page; otherwise it hides the icon but keeps its layout space.
     */
    private void refreshBookmarkIcon() {
        if (isBookmarked(pageIndex))
            bookmarkIcon.setVisibility(View.VISIBLE);
        else
            bookmarkIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * Only the visible fragment controls the pager: touch is off while the web view reports its
     * page as not loaded and back on once it is loaded. A missing activity, pager or web view
     * leaves the pager unchanged.
     */
    private void syncTouchLock() {
        if (getUserVisibleHint()) {
            final ReaderActivity activity = (ReaderActivity) getActivity();
            if (activity == null)
                return;
            final ReaderViewPager pager = activity.viewPager;
            if (pager == null)
                return;
            if (webView != null) {
                pager.setDisableTouch(
                        !webView.isPageLoaded());
            }
        }
    }

    private void bindBookmarkClick() {

        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle: an existing match is removed; otherwise the visible text is fetched, and
                // adding finishes in addBookmark, which ReflowPageCallback.onBookmark calls with
                // that text.
                if (isBookmarked(pageIndex)) {

                    ArrayList<Bookmark> bookmarks = readerActivity.bookData.getBookmarks(readerActivity, readerActivity.user.id);

                    // Removes only the first bookmark in this chapter whose stored percent maps to
                    // the current page; the list is saved back even when nothing matched.
                    for (int i = 0; i < bookmarks.size(); i++) {
                        if (bookmarks.get(i).pos == pageIndex && webView.getPageFromProgress(bookmarks.get(i).percent) == webView.getCurrentPage()) {
                            bookmarks.remove(i);
                            break;
                        }
                    }
                    readerActivity.bookData.saveBookmarks(readerActivity, readerActivity.user.id, bookmarks);

                    ViewAnimator.fadeOut(readerActivity, bookmarkIcon, 150);

                } else {

                    // Reads the text visible on screen and hands it to the bookmark callback.
                    webView.runJavascript("var getVisibleText = function(){\n    var left=0;\n    var top=0;\n    var width=window.innerWidth;\n    var height=window.innerHeight;\n\n    if(document.caretRangeFromPoint){\n        var caretRangeStart = document.caretRangeFromPoint(left, top);\n        var caretRangeEnd = document.caretRangeFromPoint(left+width-1, top+height-1);\n    } else {\n        return null;\n    }\n\n    if(caretRangeStart == null || caretRangeEnd == null) return null;\n\n    var range = document.createRange();\n    range.setStart(caretRangeStart.startContainer, caretRangeStart.startOffset);\n    range.setEnd(caretRangeEnd.endContainer, caretRangeEnd.endOffset);\n\n    return range.toString();\n};window.JSInterface.bookmark(getVisibleText());");

                }
            }
        });

    }

    private void loadPage() {

        webView.setPagesInterface(new ReflowPageCallback(this));
        try {

            // An index at or beyond the page count has no chapter, so all three views are hidden,
            // leaving a blank page.
            if (pageIndex < readerActivity.bookData.getPageCount()) {

                webView.loadChapter(readerActivity.bookData.getChapterFile(pageIndex),
                        null,
                        readerActivity.scrollDelay);

            } else {
                emptyView.setVisibility(View.GONE);
                webView.setVisibility(View.GONE);
                bookmarkButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {

            // Any failure in the lookup or the load shows its message as HTML in the web view, and
            // the bookmark button is hidden.
            webView.loadData("Error : " +
                            e.getMessage(),
                    "text/html", "utf-8");

            bookmarkButton.setVisibility(View.GONE);

        }

    }


    /**
     * The index goes into the fragment arguments, which Android keeps when it recreates the
     * fragment; onCreateView reads it back under the same key.
     */
    public static ReflowFragment newInstance(int pageNumber) {
        final ReflowFragment fragment = new ReflowFragment();
        final Bundle args = new Bundle();
        args.putInt("FRAGMENT_TAG_NUMBER", pageNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Requires readerActivity to be set already. Views are looked up first, and the web view is
     * set up and given its client before loadPage starts loading; the bookmark click is bound
     * last.
     */
    private void initViews(final View root) {
        System.out.println("Book is reflowable");
        webView = root.findViewById(ViewIds.readerWebView);
        bookmarkIcon = root.findViewById(ViewIds.bookmarkIcon);
        bookmarkButton = root.findViewById(ViewIds.bookmarkButton);
        emptyView = root.findViewById(ViewIds.emptyView);

        // A missing login key sends the user to log in again. The lines below still run.
        if(readerActivity.user.loginKey == null) {
            LoginHelper.logoutAndRedirect(readerActivity.user, getActivity(), "Problem with loginkey, kindly login again.");
        }

        FontSettings fontSettings = readerActivity.bookData.getFontSettings(getActivity(), readerActivity.user.id);

        root.setBackgroundColor(fontSettings.getThemeColor(getContext()));
        emptyView.setBackgroundColor(fontSettings.getThemeColor(getContext()));

        TextView loadingText = root.findViewById(ViewIds.loadingText);
        loadingText.setTextColor(fontSettings.getThemeFont(getContext()));

        webView.setup(
                0,
                readerActivity.getBookKey(),
                readerActivity.user.encryptKey,
                fontSettings,
                readerActivity.bookData.isRightToLeft());
        webView.setLockdown(readerActivity.lockdown);


        webView.setWebViewClientManual(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Returning true keeps the WebView from loading any navigated URL while external
                // links are blocked; otherwise the default lets the WebView load it itself.
                if (getResources().getBoolean(BoolRes.blockExternalLinks))
                    return true;

                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                syncTouchLock();
                if (getUserVisibleHint()) {

                    // A nonzero scrollOffset is a position the activity asked to restore. It is
                    // applied once and reset to 0, so only this load uses it. The empty view stays
                    // up for a further 1000 ms, and the early return skips the immediate hide
                    // below.
                    if (readerActivity.scrollOffset != 0f) {

                        webView.goToPage(readerActivity.scrollOffset);
                        readerActivity.scrollOffset = 0f;

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                emptyView.setVisibility(View.GONE);
                                readerActivity.requestHideUi();
                            }
                        }, 1000);
                        return;
                    } else
                        readerActivity.requestHideUi();

                }


                emptyView.setVisibility(View.GONE);

            }

        });


        loadPage();
        bindBookmarkClick();
    }

    /**
     * Bookmarks are read, appended and saved on a new thread. Only the fade-in of anchor is posted
     * back with runOnUiThread, because Android views must be changed on the UI thread.
     */
    public void addBookmark(final int pos,
                            final float percent,
                            final String text,
                            final View anchor) {

        final Thread addBookmark = new Thread(new Runnable() {
            @Override
            public void run() {

                ArrayList<Bookmark> bookmarks =

                        readerActivity.bookData.getBookmarks(readerActivity,
                                readerActivity.user.id);

                if (text == null) {

                    bookmarks.add(new Bookmark(pos, percent, "Bookmarked Page: "));

                } else {

                    // Labels are capped at 60 characters: a 75-character text keeps characters 0
                    // to 59, while a 40-character text is stored whole.
                    int max = 60;

                    String label = text;

                    if (label.length() > max)
                        label = label.substring(0, max);

                    bookmarks.add(new Bookmark(pos, percent, label));

                }

                readerActivity.bookData.saveBookmarks(readerActivity, readerActivity.user.id, bookmarks);

                readerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ViewAnimator.fadeIn(readerActivity, anchor, 150);
                    }
                });
            }
        });

        addBookmark.start();

    }

    /**
     * Loads the full bookmark list on every call and needs webView to exist. A bookmark matches
     * when it belongs to this index and its stored percent converts to the page now shown, which
     * tells apart several bookmarks in one chapter.
     */
    public boolean isBookmarked(int index) {

        ArrayList<Bookmark> bookmarks = readerActivity.bookData.getBookmarks(readerActivity,
                readerActivity.user.id);
        for (int i = 0; i < bookmarks.size(); i++) {
            Bookmark bookmark = bookmarks.get(i);
            if (bookmark.pos == index &&
                    webView.getPageFromProgress(bookmark.percent) == webView.getCurrentPage()) {
                return true;
            }
        }
        return false;
    }

    /**
     * readerActivity is assigned before initViews uses it. getArguments must be non-null, as
     * newInstance ensures; a missing key reads as 0.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        readerActivity = (ReaderActivity) getActivity();

        rootView = inflater.inflate(LayoutRes.reflowLayout, container, false);
        pageIndex = getArguments().getInt("FRAGMENT_TAG_NUMBER");
        initViews(rootView);
        syncTouchLock();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webView != null)
            webView.reset();
    }

    @JavascriptInterface
    public void onLinkClick(String link) {
    }

    /**
     * The pager can call this before onCreateView, which is why readerActivity and webView are
     * null-checked. Becoming visible replays the last progress to the activity and makes this
     * fragment's guard the one that handles page turns.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        System.out.println("USER VISIBLE HINT ");

        super.setUserVisibleHint(isVisibleToUser);
        syncTouchLock();
        if (isVisibleToUser && readerActivity != null && webView != null) {

            webView.invalidate();
            readerActivity.recordPagePosition(currentProgress, pageIndex, nextProgress);
            readerActivity.pageTurnGuard = pageTurnGuard;
        }
    }
}
