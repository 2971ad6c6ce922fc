/*
 * Feeds an expandable list with one row per bookmark and no child rows, so nothing ever expands.
 * getGroupView recycles row views, keeps a BookmarkHolder in each view's tag and has the holder
 * write the bookmark's label. The holder reads the activity's book data for page lookups on books
 * that are not pre-paginated.
 */
package app.reader.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import app.resources.R.LayoutRes;
import app.resources.R.ViewIds;

import com.bramelia.android.reader.Activities.ReaderActivity;
import com.bramelia.android.reader.Models.Bookmark;

import java.util.ArrayList;

public class BookmarkListAdapter extends BaseExpandableListAdapter {

    /**
     * Used both to inflate rows and, from the holder, to reach the open book's data.
     */
    private final ReaderActivity activity;
    /**
     * Kept by reference: the group count and the rows read this list directly at each call.
     */
    private final ArrayList<Bookmark> bookmarks;

    public BookmarkListAdapter(ReaderActivity activity, ArrayList<Bookmark> bookmarks) {
        this.activity = activity;
        this.bookmarks = bookmarks;
    }

    @Override
    public Object getChild(int index, int childIndex) {
        return null;
    }

    @Override
    public long getChildId(int index, int childIndex) {
        return childIndex;
    }

    @Override
    public View getChildView(int index, int childIndex, boolean isLastChild, View convertView, ViewGroup parent) {
        return convertView;
    }

    @Override
    public int getChildrenCount(int index) {
        // Every group reports zero children, so getChild and getChildView are not reached for
        // valid indices.
        return 0;
    }

    @Override
    public Object getGroup(int index) {
        return bookmarks.get(index);
    }

    @Override
    public int getGroupCount() {
        return bookmarks.size();
    }

    @Override
    public long getGroupId(int index) {
        // The position doubles as the id; since hasStableIds returns false, the list does not rely
        // on ids surviving a change to the data.
        return index;
    }

    @Override
    public View getGroupView(int index, boolean isExpanded, View convertView, ViewGroup parent) {

        BookmarkHolder holder;

        // Only a fresh row is inflated and given a holder; a recycled row already carries its
        // holder in the tag, which skips the view lookup.
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            convertView = layoutInflater.inflate(LayoutRes.readerListItem, parent, false);

            holder = new BookmarkHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (BookmarkHolder) convertView.getTag();
        }

        Bookmark bookmark = (Bookmark) getGroup(index);
        holder.bind(bookmark);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int index, int childIndex) {
        return true;
    }

    public class BookmarkHolder {

        private final TextView label;

        public BookmarkHolder(View view) {
            label = view.findViewById(ViewIds.readerItemTitle);
        }

        public void bind(Bookmark bookmark) {

            label.setText(bookmark.label);

            // Page lookups are attempted only for books that are not pre-paginated. Any exception
            // is logged and the row keeps just its label.
            if (!activity.bookData.isPrePaginated()) {
                try {
                    int pageOffset = activity.bookData.getPageOffset(bookmark.pos);
                    int pageIndex = (int) Math.floor(bookmark.percent * activity.bookData.getPageCount(bookmark.pos));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
