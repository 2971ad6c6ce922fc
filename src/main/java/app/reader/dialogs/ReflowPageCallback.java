/*
 * Receives the web view's page events for one ReflowFragment and turns them into stored
 * highlights, bookmarks, progress reports and navigation. Each highlight handler loads the user's
 * list from the activity's bookData, changes it and saves the whole list back. Link taps are
 * delayed 300 ms on a Handler and then resolved by OpenLinkTask, which reads pendingLink through
 * the static accessor.
 */
package app.reader.dialogs;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.bramelia.android.reader.Activities.ReaderImageActivity;
import com.bramelia.android.reader.Models.Highlight;
import com.bramelia.android.reader.Views.ReaderWebView;

import java.util.ArrayList;

final class ReflowPageCallback implements ReaderWebView.PageListener {
    final ReflowFragment fragment;
    private String pendingLink;
    private String clickedImageUrl;
    private final Runnable openLinkRunnable;
    private final Handler handler;
    private final Runnable clearImageUrlRunnable;

    ReflowPageCallback(ReflowFragment fragment) {
        this.fragment = fragment;
        this.openLinkRunnable = new OpenLinkTask(this);
        // The no-argument Handler binds to the looper of the creating thread; loadPage builds this
        // callback during onCreateView, on the UI thread.
        this.handler = new Handler();
        this.clearImageUrlRunnable = new ClearImageUrlTask(this);
    }

    static String getPendingLink(ReflowPageCallback callback) {
        return callback.pendingLink;
    }

    static void setClickedImageUrl(ReflowPageCallback callback, String clickedImageUrl) {
        callback.clickedImageUrl = clickedImageUrl;
    }

    private void showHighlightDialog(Highlight highlight) {
        HighlightDialog.newInstance(highlight, ReflowFragment.getWebView(fragment)).show(ReflowFragment.getReaderActivity(fragment).getSupportFragmentManager(), "");
    }

    /**
     * Removes the highlight with highlightId. Every other highlight on the current page first
     * takes the new note and is then removed too when that note is null, empty or "[]"; i-- keeps
     * the loop on the element that slid into the freed slot. Example: removing id 7 with note "[]"
     * on a page holding ids 7 and 9 leaves neither.
     */
    @Override
    public void onHighlightRemoved(final long highlightId, final String note) {
        ArrayList<Highlight> highlights = ReflowFragment.getReaderActivity(fragment).bookData.getHighlights(ReflowFragment.getReaderActivity(fragment), ReflowFragment.getReaderActivity(fragment).user.id);
        for (int i = 0; i < highlights.size(); i++) {
            Highlight highlight = highlights.get(i);
            if (highlight.id != highlightId) {
                if (highlight.pos != ReflowFragment.getPageIndex(fragment))
                    continue;
                highlight.note = note;
                if (!TextUtils.isEmpty(note) && !highlight.note.equals("[]"))
                    continue;
            }
            highlights.remove(i);
            i--;
        }
        ReflowFragment.getReaderActivity(fragment).bookData.saveHighlights(ReflowFragment.getReaderActivity(fragment), ReflowFragment.getReaderActivity(fragment).user.id, highlights);
    }

    /**
     * Only the visible page reports to the activity and claims page turns; every page keeps its
     * own progress and bookmark icon current.
     */
    @Override
    public void onProgressUpdated(float progress, float nextPage) {
        System.out.println("On page loaded| current : " + progress + " , Page : " + ReflowFragment.getPageIndex(fragment) + " ,  Next : " + nextPage);

        fragment.currentProgress = progress;
        fragment.nextProgress = nextPage;
        if (fragment.getUserVisibleHint()) {
            ReflowFragment.getReaderActivity(fragment).recordPagePosition(progress, ReflowFragment.getPageIndex(fragment), nextPage);
            ReflowFragment.getReaderActivity(fragment).pageTurnGuard = ReflowFragment.getPageTurnGuard(fragment);
        }
        ReflowFragment.updateBookmarkIcon(fragment);
    }

    /**
     * Storing runs on a new thread; StoreHighlightTask then opens the dialog for highlightId on
     * the UI thread.
     */
    @Override
    public void onAfterHighlight(final String selectedText, long highlightId, final String note) {
        System.out.println("Store highlights");
        new Thread(new StoreHighlightTask(this, note, highlightId, selectedText)).start();
    }

    @Override
    public void onHighlightChanged(final long highlightId, final String note) {
        // The note goes onto each highlight at the current page index; highlightId is not part of
        // the match.
        ArrayList<Highlight> highlights = ReflowFragment.getReaderActivity(fragment).bookData.getHighlights(ReflowFragment.getReaderActivity(fragment), ReflowFragment.getReaderActivity(fragment).user.id);
        for (int i = 0; i < highlights.size(); i++) {
            Highlight highlight = highlights.get(i);
            if (highlight.pos == ReflowFragment.getPageIndex(fragment))
                highlight.note = note;
        }
        ReflowFragment.getReaderActivity(fragment).bookData.saveHighlights(ReflowFragment.getReaderActivity(fragment), ReflowFragment.getReaderActivity(fragment).user.id, highlights);
    }

    @Override
    public void onImageClick(String link) {
        this.clickedImageUrl = link;
        fragment.getContext().startActivity(new Intent(fragment.getContext(), ReaderImageActivity.class)
                .putExtra("TAG_LINK", link));
    }

    @Override
    public void onSelectHighlight(long highlightId) {

        // The first highlight with a matching id gets the dialog; if no id matches, nothing is
        // shown.
        ArrayList<Highlight> highlights = ReflowFragment.getReaderActivity(fragment).bookData.getHighlights(ReflowFragment.getReaderActivity(fragment), ReflowFragment.getReaderActivity(fragment).user.id);

        for (int i = 0; i < highlights.size(); i++) {
            Highlight highlight = highlights.get(i);
            if (highlight.id == highlightId) {
                showHighlightDialog(highlight);
                return;
            }
        }
    }

    /**
     * Returns the note of the first highlight on this page, or an empty string when the page has
     * none.
     */
    @Override
    public String loadHighlights() {

        ArrayList<Highlight> highlights = ReflowFragment.getReaderActivity(fragment).bookData.getHighlights(ReflowFragment.getReaderActivity(fragment), ReflowFragment.getReaderActivity(fragment).user.id);

        for (int i = 0; i < highlights.size(); i++) {
            Highlight highlight = highlights.get(i);
            if (highlight.pos == ReflowFragment.getPageIndex(fragment)) {
                return highlight.note;
            }
        }

        return "";
    }

    @Override
    public void onLinkClick(String link) {
        this.pendingLink = link;
        Log.d("ReaderFragmentReflow", "link: " + link);
        this.handler.removeCallbacks(openLinkRunnable);
        this.handler.removeCallbacks(clearImageUrlRunnable);
        this.handler.postDelayed(openLinkRunnable, 300L);
    }

    @Override
    public void onBookmark(String text) {
        Log.d("ReaderFragmentReflow", "text: " + text);
        // The bookmark icon is passed as the view that addBookmark fades in after saving.
        fragment.addBookmark(ReflowFragment.getPageIndex(this.fragment), ReflowFragment.getWebView(this.fragment).getCurrentProgress(), text, ReflowFragment.getBookmarkIcon(this.fragment));
    }

    @Override
    public void onPagePositionChanged(float progress, float nextPage) {
        System.out.println("On page swiped| current : " + progress + " , Page : " + ReflowFragment.getPageIndex(fragment) + " ,  Next : " + nextPage);
        this.fragment.currentProgress = progress;
        this.fragment.nextProgress = nextPage;
        ReflowFragment.getReaderActivity(fragment).recordPagePosition(progress, ReflowFragment.getPageIndex(fragment), nextPage);
        if (fragment.getUserVisibleHint()) {
            ReflowFragment.getWebView(this.fragment).finishActionMode();
        }
        ReflowFragment.updateBookmarkIcon(this.fragment);
    }
}
