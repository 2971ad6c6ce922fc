/*
 * Persists a new highlight off the UI thread. It loads the user's highlights and copies the note
 * onto each one at the fragment's current page index. It then appends a Highlight built from that
 * index, the web view's current progress, the id, the selected text and the note, and saves the
 * whole list.
 */
package app.reader.dialogs;

import com.bramelia.android.reader.Models.Highlight;

import java.util.ArrayList;

class StoreHighlightTask implements Runnable {
    final ReflowPageCallback callback;
    final String note;
    final long id;
    final String text;

    StoreHighlightTask(ReflowPageCallback reflowPageCallback, String note, long id, String text) {
        this.callback = reflowPageCallback;
        this.note = note;
        this.id = id;
        this.text = text;
    }

    @Override
    public void run() {
        ArrayList<Highlight> highlights = ReflowFragment.getReaderActivity(this.callback.fragment).bookData.getHighlights(ReflowFragment.getReaderActivity(this.callback.fragment), ReflowFragment.getReaderActivity(this.callback.fragment).user.id);
        // Example: if two stored highlights sit on this page, both get the new note, and the saved
        // list holds three.
        for (int i = 0; i < highlights.size(); i++) {
            Highlight highlight = highlights.get(i);
            if (highlight.pos == ReflowFragment.getPageIndex(this.callback.fragment)) {
                highlight.note = this.note;
            }
        }
        highlights.add(new Highlight(ReflowFragment.getPageIndex(this.callback.fragment), ReflowFragment.getWebView(this.callback.fragment).getCurrentProgress(), this.id, this.text, this.note));
        ReflowFragment.getReaderActivity(this.callback.fragment).bookData.saveHighlights(ReflowFragment.getReaderActivity(this.callback.fragment), ReflowFragment.getReaderActivity(this.callback.fragment).user.id, highlights);
        // Looks the new id up again so its highlight dialog opens, on the UI thread.
        ReflowFragment.getReaderActivity(this.callback.fragment).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StoreHighlightTask.this.callback.onSelectHighlight(StoreHighlightTask.this.id);
            }
        });
    }
}
