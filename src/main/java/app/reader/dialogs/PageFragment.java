/*
 * Shows one book page, or a two-page spread in double-page mode, in a ReaderWebView, and keeps
 * that page's bookmarks and highlights in step with what the page's scripts report. onCreateView
 * runs initFromArguments, which runs setupViews, which loads the page and then wires the bookmark
 * buttons. pageIndex is the state every part shares: JsBridge acts on pageIndex and SpreadJsBridge
 * on pageIndex + 1. Bookmarks and highlights are stored through readerActivity.bookData per user
 * id. Each change reads the whole list, edits it in memory and saves the whole list back.
 */
package app.reader.dialogs;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import app.resources.LayoutRes;
import app.resources.Strings;
import app.resources.ViewIds;
import app.util.ViewAnimator;
import com.bramelia.android.reader.Activities.ReaderActivity;
import com.bramelia.android.reader.Activities.ReaderPopupWebActivity;
import com.bramelia.android.reader.BTDI.TestWebView;
import com.bramelia.android.reader.Models.Bookmark;
import com.bramelia.android.reader.Models.Highlight;
import com.bramelia.android.reader.Views.ReaderWebView;

import java.io.File;
import java.util.ArrayList;

public class PageFragment extends Fragment {
    private ReaderWebView webView;
    private ImageView bookmarkIcon, bookmarkSpreadIcon;
    private View bookmarkButton, bookmarkSpreadButton, loadingView;
    /**
     * Book index of the left or only page. In double-page mode it is always even because
     * initFromArguments doubles the fragment position: position 3 gives page 6, and the spread
     * covers pages 6 and 7.
     */
    private int pageIndex;
    private View rootView;
    /**
     * Host activity, cast in onCreateView. Every method reaches the book data, user id, mode flags
     * and lockdown state through it, so nothing here can run before onCreateView has set it.
     */
    private ReaderActivity readerActivity;

    /**
     * Called from onDestroyView. The null check covers a view whose setup never reached the
     * findViewById for the web view.
     */
    private void releaseWebView() {
        if (webView != null) {
            webView.reset();
        }
    }

    /**
     * Makes each icon show whether its page is stored as a bookmarked position, and makes each
     * button toggle that bookmark. Removal happens here directly. Adding goes through page
     * JavaScript, which calls back JsBridge.bookmark or bookmarkSpread with text taken from the
     * page, and addBookmark saves it. This must run after setupViews has found the views and
     * registered the JS interfaces.
     */
    private void setupBookmarkButtons() {
        if (this.isBookmarked(this.pageIndex)) {
            // INVISIBLE keeps the icon's layout space, so a later fade-in does not shift the
            // views.
            this.bookmarkIcon.setVisibility(View.VISIBLE);
        } else {
            this.bookmarkIcon.setVisibility(View.INVISIBLE);
        }
        this.bookmarkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only the first bookmark whose pos equals the page is removed, and the edited
                // list is then saved whole. The icon fades out over 150 ms.
                if (PageFragment.this.isBookmarked(PageFragment.this.pageIndex)) {
                    ArrayList<Bookmark> bookmarks = PageFragment.this.readerActivity.bookData.getBookmarks(PageFragment.this.readerActivity, PageFragment.this.readerActivity.user.id);
                    int i = 0;
                    while (i < bookmarks.size()) {
                        if (bookmarks.get(i).pos == PageFragment.this.pageIndex) {
                            bookmarks.remove(i);
                            break;
                        } else {
                            i++;
                        }
                    }
                    PageFragment.this.readerActivity.bookData.saveBookmarks(PageFragment.this.readerActivity, PageFragment.this.readerActivity.user.id, bookmarks);
                    ViewAnimator.fadeOut(PageFragment.this.readerActivity, PageFragment.this.bookmarkIcon, 150);
                } else if (PageFragment.this.readerActivity.bookData.isReflowable()) {
                    PageFragment.this.webView.runJavascript("window.JSInterface.bookmark(document.body.innerText);");
                } else {
                    PageFragment.this.webView.runJavascript("window.JSInterface.bookmark(bookmark());");
                }
            }
        });
        // Double-page mode adds a second button for the right-hand page, pageIndex + 1. The return
        // skips the GONE below, which is only for single-page mode.
        if (this.readerActivity.isDoublePageMode()) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.bookmarkButton.getLayoutParams();
            // In double-page mode the left-page bookmark button is pinned to the start edge.
            lp.gravity = Gravity.START;
            this.bookmarkButton.setLayoutParams(lp);
            this.bookmarkSpreadButton.setVisibility(View.VISIBLE);
            if (this.isBookmarked(this.pageIndex + 1)) {
                this.bookmarkSpreadIcon.setVisibility(View.VISIBLE);
            } else {
                this.bookmarkSpreadIcon.setVisibility(View.INVISIBLE);
            }
            this.bookmarkSpreadButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Same removal as the left button, but matching pos pageIndex + 1 and fading
                    // the spread icon.
                    if (PageFragment.this.isBookmarked(PageFragment.this.pageIndex + 1)) {
                        ArrayList<Bookmark> bookmarks = PageFragment.this.readerActivity.bookData.getBookmarks(PageFragment.this.readerActivity, PageFragment.this.readerActivity.user.id);
                        int i = 0;
                        while (i < bookmarks.size()) {
                            if (bookmarks.get(i).pos == PageFragment.this.pageIndex + 1) {
                                bookmarks.remove(i);
                                break;
                            } else {
                                i++;
                            }
                        }
                        PageFragment.this.readerActivity.bookData.saveBookmarks(PageFragment.this.readerActivity, PageFragment.this.readerActivity.user.id, bookmarks);
                        ViewAnimator.fadeOut(PageFragment.this.readerActivity, PageFragment.this.bookmarkSpreadIcon, 150);
                        return;
                    }
                    // The callback name is bookmarkSpread on JSInterface, so it lands in
                    // JsBridge.bookmarkSpread, not in SpreadJsBridge.
                    PageFragment.this.webView.runJavascript("window.JSInterface.bookmarkSpread(bookmarkSpread());");
                }
            });
            return;
        }
        // In single-page mode GONE takes the spread button out of the layout entirely.
        this.bookmarkSpreadButton.setVisibility(View.GONE);
    }

    /**
     * Hands the page file to the web view. In double-page mode it also hands over the following
     * page's file.
     */
    private void loadPage() {
        try {
            // An index at or past the page count leaves the fragment blank: the web view, the
            // loading view and the bookmark button are all hidden, and nothing is loaded.
            if (this.pageIndex >= this.readerActivity.bookData.getPageCount()) {
                this.loadingView.setVisibility(View.GONE);
                this.webView.setVisibility(View.GONE);
                this.bookmarkButton.setVisibility(View.GONE);
                return;
            }
            File nextPage = null;
            // A second file is passed only for fixed-layout books in double-page mode when page
            // pageIndex + 1 exists. With 7 pages and pageIndex 6, 7 >= 7 keeps nextPage null, so
            // the last spread shows one page.
            if (!(this.readerActivity.bookData.isReflowable() || !this.readerActivity.isDoublePageMode() || this.pageIndex + 1 >= this.readerActivity.bookData.getPageCount())) {
                nextPage = this.readerActivity.bookData.getPageFile(this.pageIndex + 1);
            }
            this.webView.loadChapter(this.readerActivity.bookData.getPageFile(this.pageIndex), nextPage, this.readerActivity.scrollDelay);
        } catch (Exception e) {
            // Any failure while resolving or loading the files puts the exception message into the
            // web view as HTML. The bookmark button is hidden so no bookmark is stored for a page
            // that did not load.
            this.webView.loadData("Error : " + e.getMessage(), "text/html", "utf-8");
            this.bookmarkButton.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the position stored by newInstance, so the fragment must be built through newInstance.
     * readerActivity must already be set, because isDoublePageMode decides whether the position is
     * doubled into a page index.
     */
    private void initFromArguments(View view) {
        this.pageIndex = getArguments().getInt("FRAGMENT_TAG_NUMBER");
        if (this.readerActivity.isDoublePageMode()) {
            this.pageIndex = getArguments().getInt("FRAGMENT_TAG_NUMBER") * 2;
        }
        setupViews(view);
    }

    /**
     * Pagers create fragments through this factory. The position stored here is restored by
     * initFromArguments after the fragment is recreated.
     */
    public static PageFragment newInstance(int position) {
        PageFragment fragment = new PageFragment();
        Bundle args = new Bundle();
        // position is a fragment position, not a page. initFromArguments doubles it in
        // double-page mode.
        args.putInt("FRAGMENT_TAG_NUMBER", position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Steps run in this order: find the views, configure the web view, register both JS
     * interfaces, install the client, load the page, then set up the bookmarks. The interfaces
     * must be added before loadPage, because WebView exposes newly added interfaces only to pages
     * loaded afterwards. The first argument to setup is 2 for reflowable books and 1 for
     * fixed-layout ones.
     */
    private void setupViews(View view) {
        this.webView = view.findViewById(ViewIds.pageWebView);
        this.readerActivity.bookData.isRightToLeft();
        this.bookmarkIcon = this.rootView.findViewById(ViewIds.bookmarkIcon);
        this.bookmarkSpreadIcon = this.rootView.findViewById(ViewIds.bookmarkSpreadIcon);
        this.bookmarkButton = this.rootView.findViewById(ViewIds.bookmarkButton);
        this.bookmarkSpreadButton = this.rootView.findViewById(ViewIds.bookmarkSpreadButton);
        this.loadingView = this.rootView.findViewById(ViewIds.loadingView);
        this.webView.setup(this.readerActivity.bookData.isReflowable() ? 2 : 1, this.readerActivity.getBookKey(), this.readerActivity.user.encryptKey, null, this.readerActivity.bookData.isRightToLeft());
        this.webView.setLockdown(this.readerActivity.lockdown);
        // The page scripts call these two objects by these exact names: JSInterface for the left
        // or only page, and JSInterfaceSpread for the right page of a spread.
        this.webView.addJavascriptInterface(new JsBridge(), "JSInterface");
        this.webView.addJavascriptInterface(new SpreadJsBridge(), "JSInterfaceSpread");
        this.webView.setWebViewClientManual(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                // A search term the activity left pending is highlighted with findAll on the first
                // page that finishes loading. It is then cleared, so it applies once only.
                if (PageFragment.this.readerActivity.pendingSearchTarget != null) {
                    view.findAll(PageFragment.this.readerActivity.pendingSearchTarget);
                    PageFragment.this.readerActivity.pendingSearchTarget = null;
                }
                // Hides the loading view once the page is done, posting the work to the activity's
                // UI thread.
                PageFragment.this.readerActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        PageFragment.this.loadingView.setVisibility(View.GONE);
                    }
                });
            }

            // Reflowable books send links whose file name contains "-esen", for example
            // ch3-esen.html, to the popup activity without a transition animation. Fixed-layout
            // books send any link containing "vimeo" there. Returning true stops the web view from
            // loading those links itself; every other link takes the default handling.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (PageFragment.this.readerActivity.bookData.isReflowable()) {
                    if (new File(url).getName().contains("-esen")) {
                        PageFragment.this.startActivity(new Intent(PageFragment.this.getActivity(), ReaderPopupWebActivity.class).putExtra("TAG_LINK", url));
                        PageFragment.this.getActivity().overridePendingTransition(0, 0);
                        return true;
                    }
                } else if (url.contains("vimeo")) {
                    PageFragment.this.startActivity(new Intent(PageFragment.this.getActivity(), ReaderPopupWebActivity.class).putExtra("TAG_LINK", url));
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        loadPage();
        setupBookmarkButtons();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast assumes the host is always a ReaderActivity.
        this.readerActivity = (ReaderActivity) getActivity();
        // Night mode is forced off each time the view is created. This default applies to the
        // whole app, not just this fragment.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        this.rootView = inflater.inflate(LayoutRes.fragmentPage, container, false);
        // Runs the whole setup chain, so the returned view already has its page loading and its
        // bookmark state shown.
        initFromArguments(this.rootView);
        return this.rootView;
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Resets the web view once the fragment's view is gone. The fields keep their references
        // until onCreateView assigns new ones.
        releaseWebView();
    }

    /**
     * Opens HighlightDialog for one stored highlight with this fragment's web view, using an empty
     * fragment tag.
     */
    private void showNoteDialog(Highlight highlight) {
        HighlightDialog highlightDialog = HighlightDialog.newInstance(highlight, this.webView);
        highlightDialog.show(this.readerActivity.getSupportFragmentManager(), "");
    }

    /**
     * Reading and saving highlights happens on a new thread. The note dialog for the new id is
     * opened afterwards on the UI thread through selectHighlight.
     */
    public void saveHighlight(final String text, final long id, final String note, final int pos) {
        // Every stored highlight at the same pos first has its note replaced by the new note, and
        // then the new entry is appended. All highlights of a page therefore carry the same note
        // value. The new entry also records the web view's current progress.
        new Thread(new Runnable() {
            public void run() {
                ArrayList<Highlight> highlights = PageFragment.this.readerActivity.bookData.getHighlights(PageFragment.this.readerActivity, PageFragment.this.readerActivity.user.id);
                for (int i = 0; i < highlights.size(); i++) {
                    Highlight highlight = highlights.get(i);
                    if (highlight.pos == pos) {
                        highlight.note = note;
                    }
                }
                highlights.add(new Highlight(pos, PageFragment.this.webView.getCurrentProgress(), id, text, note));
                PageFragment.this.readerActivity.bookData.saveHighlights(PageFragment.this.readerActivity, PageFragment.this.readerActivity.user.id, highlights);
                PageFragment.this.readerActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        PageFragment.this.selectHighlight(id);
                    }
                });
            }
        }).start();
    }

    /**
     * Matching is by pos only: every highlight on the page takes the new note, and id plays no
     * part. The whole list is saved back.
     */
    public void onHighlightChanged(long id, String note, int pos) {
        ArrayList<Highlight> highlights = this.readerActivity.bookData.getHighlights(this.readerActivity, this.readerActivity.user.id);
        for (int i = 0; i < highlights.size(); i++) {
            Highlight highlight = highlights.get(i);
            if (highlight.pos == pos) {
                highlight.note = note;
            }
        }
        this.readerActivity.bookData.saveHighlights(this.readerActivity, this.readerActivity.user.id, highlights);
    }

    /**
     * Removes the highlight with this id and updates the note on the page's other highlights. If
     * that note is empty or "[]", those highlights are removed as well.
     */
    public void onHighlightRemoved(long id, String note, int pos) {
        ArrayList<Highlight> highlights = this.readerActivity.bookData.getHighlights(this.readerActivity, this.readerActivity.user.id);
        int i = 0;
        while (i < highlights.size()) {
            Highlight highlight = highlights.get(i);
            if (highlight.id == id) {
                highlights.remove(i);
                // The i-- cancels the i++ below, so the element that shifted into slot i is
                // checked next. Example: [A id1 pos4, B id2 pos4], removing id1 with note "[]": A
                // goes, i stays 0, B moves to slot 0, takes note "[]" and goes too, leaving the
                // list empty.
                i--;
            } else if (highlight.pos == pos) {
                highlight.note = note;
                // Other highlights on the page go too once the page's note list is empty
                if (TextUtils.isEmpty(highlight.note) || highlight.note.equals("[]")) {
                    highlights.remove(i);
                    i--;
                }
            }
            i++;
        }
        this.readerActivity.bookData.saveHighlights(this.readerActivity, this.readerActivity.user.id, highlights);
    }

    /**
     * Returns the note of the first highlight at pos, or "" when the page has none. The page
     * script reads this value through onLoadHighlightFromJSON.
     */
    public String getHighlightNote(int pos) {
        ArrayList<Highlight> highlights = this.readerActivity.bookData.getHighlights(this.readerActivity, this.readerActivity.user.id);
        for (int i = 0; i < highlights.size(); i++) {
            Highlight highlight = highlights.get(i);
            if (highlight.pos == pos) {
                return highlight.note;
            }
        }
        return "";
    }

    /**
     * Looks up by id across the whole book and opens the note dialog for the first match. When no
     * highlight has that id, nothing is shown.
     */
    public void selectHighlight(long id) {
        ArrayList<Highlight> highlights = this.readerActivity.bookData.getHighlights(this.readerActivity, this.readerActivity.user.id);
        for (int i = 0; i < highlights.size(); i++) {
            Highlight highlight = highlights.get(i);
            if (highlight.id == id) {
                showNoteDialog(highlight);
                return;
            }
        }
    }

    /**
     * Reads the stored list on every call. setupBookmarkButtons and each button click do their own
     * read, so the check sees bookmarks saved by earlier clicks.
     */
    public boolean isBookmarked(int pageNumber) {
        int i = 0;
        ArrayList<Bookmark> bookmarks = this.readerActivity.bookData.getBookmarks(this.readerActivity, this.readerActivity.user.id);
        while (i < bookmarks.size()) {
            if (bookmarks.get(i).pos == pageNumber) {
                return true;
            }
            i++;
        }
        return false;
    }

    /**
     * Puts the text on the clipboard as a plain-text clip with an empty label.
     */
    private void copyText(String selectedText) {
        ((ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", selectedText));
    }

    /**
     * The resolveActivity check means startActivity runs only when some installed app accepts
     * text/plain sends. When none does, the share is silently dropped.
     */
    private void shareText(String selectedText) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, selectedText);
        sendIntent.setType("text/plain");
        if (sendIntent.resolveActivity(getContext().getPackageManager()) != null) {
            getContext().startActivity(sendIntent);
        }
    }

    public class JsBridge {
        @JavascriptInterface
        public void showImage(final String src) {
        }

        @JavascriptInterface
        public void onLinkClick(final String url) {
            // Link handling runs on the UI thread because it starts activities and scrolls the
            // reader.
            PageFragment.this.readerActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // Reflowable links with "-esen" in the file name always open a new activity
                    // and never navigate within the book. The keyword branches apply only when the
                    // app-name string resource equals the one build name checked. They are tested
                    // in order, and "solar" comes before "ar" because a URL containing "solar"
                    // also contains "ar".
                    if (PageFragment.this.readerActivity.bookData.isReflowable() && new File(url).getName().contains("-esen")) {
                        Intent intent;

                        Log.i(":FragmentFixedTTT", "Url: "+url);
                        // Media links of the "RBT Tahun 5 SK" build open in TestWebView with a matching event
                        if(url.contains("solar") && PageFragment.this.readerActivity.getResources().getString(Strings.appName).equals("RBT Tahun 5 SK"))
                        {
                            intent = new Intent(PageFragment.this.getActivity(), TestWebView.class).putExtra("url","https://media.example/stu_media/book/ms23-solar.mp4").putExtra("event","light");
                        }
                        else if(url.contains("wind") && PageFragment.this.readerActivity.getResources().getString(Strings.appName).equals("RBT Tahun 5 SK"))
                        {
                            intent = new Intent(PageFragment.this.getActivity(), TestWebView.class).putExtra("url","https://media.example/stu_media/book/ms23-wind.mp4").putExtra("event","wind");
                        }
                        else if(url.contains("wave") && PageFragment.this.readerActivity.getResources().getString(Strings.appName).equals("RBT Tahun 5 SK"))
                        {
                            intent = new Intent(PageFragment.this.getActivity(), TestWebView.class).putExtra("url","https://media.example/stu_media/book/ms23-wave.mp4").putExtra("event","shake");
                        }
                        else if(url.contains("ar") && PageFragment.this.readerActivity.getResources().getString(Strings.appName).equals("RBT Tahun 5 SK"))
                        {
                            intent = new Intent(PageFragment.this.getActivity(), TestWebView.class).putExtra("url","https://media.example/stu_media/demo/ar_android.iframe/index.html").putExtra("event","ar");

                        }
                        else if(url.contains("vr") && PageFragment.this.readerActivity.getResources().getString(Strings.appName).equals("RBT Tahun 5 SK"))
                        {
                           intent = new Intent(PageFragment.this.getActivity(), TestWebView.class).putExtra("url","https://media.example/stu_media/demo/vr.mp4").putExtra("event","vr");

                        }
                        else
                        {
                            // Any other "-esen" link opens in the popup with the link as TAG_LINK.
                            intent = new Intent(PageFragment.this.getActivity(), ReaderPopupWebActivity.class).putExtra("TAG_LINK", url);
                            Log.v("FragmentFixed", url);

                        }

                        PageFragment.this.startActivity(intent);

                        return;
                    }
                    try {
                        // getPageIndex maps the link to a book page, and the division turns it
                        // into a pager position in double-page mode. Page 7 gives position 3, the
                        // spread holding pages 6 and 7. The true argument is passed straight
                        // through to scrollToPage.
                        PageFragment.this.readerActivity.scrollToPage(PageFragment.this.readerActivity.bookData.getPageIndex(url) / (PageFragment.this.readerActivity.isDoublePageMode() ? 2 : 1), true);
                    } catch (Exception e) {
                        // This branch runs when the URL has no page in the book. Vimeo links open
                        // in the popup. Other absolute URIs open in an external viewer, but only
                        // when lockdown is off. Relative links that reach here are dropped.
                        Log.v("FragmentFixed", e.getMessage());
                        // This catch runs when the link has no page in the book. Vimeo links open
                        // in the popup. Other absolute URIs open in an external viewer, but only
                        // when lockdown is off. Relative links that reach this point are dropped.
                        Uri uri = Uri.parse(url);
                        if (url.contains("vimeo")) {
                            Log.v("FragmentFixed", url);
                            PageFragment.this.getContext().startActivity(new Intent(PageFragment.this.getContext(), ReaderPopupWebActivity.class).putExtra("TAG_LINK", url));
                        } else if (uri.isAbsolute() && !PageFragment.this.readerActivity.lockdown) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                            browserIntent.setData(Uri.parse(url));
                            try {
                                // startActivity throws ActivityNotFoundException when no app
                                // handles the scheme. The catch keeps that from crashing the
                                // UI-thread runnable.
                                PageFragment.this.startActivity(browserIntent);
                            } catch (ActivityNotFoundException notHandled) {
                                // no installed app opens this link's scheme
                                notHandled.printStackTrace();
                            }
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public String onLoadHighlightFromJSON() {
            return PageFragment.this.getHighlightNote(PageFragment.this.pageIndex);
        }

        @JavascriptInterface
        public void onHighlightRemoved(final long id, final String note) {
            // The removal and its save run later on the main thread, not on the bridge thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    PageFragment.this.onHighlightRemoved(id, note, PageFragment.this.pageIndex);
                }
            });
        }

        @JavascriptInterface
        public void onAfterHighlight(final String text, final long id, final String note) {
            // Posting to the main looper reads pageIndex there. saveHighlight then moves the
            // storage work onto a new thread of its own.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    PageFragment.this.saveHighlight(text, id, note, PageFragment.this.pageIndex);
                }
            });
        }

        @JavascriptInterface
        public void onHighlightChanged(final long id, final String note) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    PageFragment.this.onHighlightChanged(id, note, PageFragment.this.pageIndex);
                }
            });
        }

        @JavascriptInterface
        public void onSelectHighlight(final long id) {
            // Selecting by id does not depend on which page sent the call.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    PageFragment.this.selectHighlight(id);
                }
            });
        }

        /**
         * Stores the bookmark and fades the icon in on a background thread. Text that is blank
         * once spaces are removed, or at most 3 characters long, is replaced by a 1-based label:
         * pagePos 4 with text " ab" gives "Page 5". Longer text is stored unchanged.
         */
        private void addBookmark(final int pagePos, final String text, final View icon) {
            new Thread(new Runnable() {
                public void run() {
                    String bookmarkText;
                    ArrayList<Bookmark> bookmarks = PageFragment.this.readerActivity.bookData.getBookmarks(PageFragment.this.readerActivity, PageFragment.this.readerActivity.user.id);
                    if (text.replace(" ", "").isEmpty() || text.length() <= 3) {
                        bookmarkText = "Page " + (pagePos + 1);
                    } else {
                        bookmarkText = text;
                    }
                    bookmarks.add(new Bookmark(pagePos, bookmarkText));
                    PageFragment.this.readerActivity.bookData.saveBookmarks(PageFragment.this.readerActivity, PageFragment.this.readerActivity.user.id, bookmarks);
                    // The fade-in must run on the UI thread, so it is posted back only after the
                    // save has finished.
                    PageFragment.this.readerActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            ViewAnimator.fadeIn(PageFragment.this.readerActivity, icon, 150);
                        }
                    });
                }
            }).start();
        }

        @JavascriptInterface
        public void bookmark(String text) {
            // Called by the page script after the left button's click. The new bookmark takes this
            // fragment's pageIndex.
            addBookmark(PageFragment.this.pageIndex, text, PageFragment.this.bookmarkIcon);
        }

        @JavascriptInterface
        public void bookmarkSpread(String text) {
            // Called after the spread button's click. It stores pos pageIndex + 1 and fades the
            // right-hand icon.
            addBookmark(PageFragment.this.pageIndex + 1, text, PageFragment.this.bookmarkSpreadIcon);
        }

        @JavascriptInterface
        public void onTextCopy(final String text) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    // Only the text before the first newline is copied, so a multi-line selection
                    // gives just its first line.
                    PageFragment.this.copyText(text.split("\\n")[0]);
                }
            });
            // The toast is shown straight from the bridge call, without waiting for the posted
            // copy to run.
            Toast.makeText(PageFragment.this.getContext(), "text copied", Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void onTextShare(final String text) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    // As with copying, only the first line of the selection is shared.
                    PageFragment.this.shareText(text.split("\\n")[0]);
                }
            });
        }
    }

    /**
     * Registered as JSInterfaceSpread for the right-hand page of a spread. Its highlight callbacks
     * mirror JsBridge's but use pos pageIndex + 1. It has no link or bookmark methods; the spread
     * bookmark goes through JsBridge.bookmarkSpread.
     */
    public class SpreadJsBridge {
        @JavascriptInterface
        public String onLoadHighlightFromJSON() {
            // Gives the right page's script its own stored note value, read from pos pageIndex +
            // 1.
            return PageFragment.this.getHighlightNote(PageFragment.this.pageIndex + 1);
        }

        @JavascriptInterface
        public void onHighlightRemoved(final long id, final String note) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    // Removal matches the id across the whole list, while note changes and
                    // cascading removal apply to pos pageIndex + 1.
                    PageFragment.this.onHighlightRemoved(id, note, PageFragment.this.pageIndex + 1);
                }
            });
        }

        @JavascriptInterface
        public void onHighlightChanged(final long id, final String note) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    // Every highlight at pos pageIndex + 1 takes the new note.
                    PageFragment.this.onHighlightChanged(id, note, PageFragment.this.pageIndex + 1);
                }
            });
        }

        @JavascriptInterface
        public void onAfterHighlight(final String text, final long id, final String note) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    // New highlights from the right page are saved with pos pageIndex + 1, so
                    // getHighlightNote for that page finds them.
                    PageFragment.this.saveHighlight(text, id, note, PageFragment.this.pageIndex + 1);
                }
            });
        }

        @JavascriptInterface
        public void onSelectHighlight(final long id) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    // Same lookup as JsBridge.onSelectHighlight: highlight ids are matched across
                    // all pages, so the page offset is not needed.
                    PageFragment.this.selectHighlight(id);
                }
            });
        }
    }
}
