/*
 * Lists highlights as flat rows in an expandable list, with no child rows. Each row's
 * PageItemHolder, kept in the view's tag, shows the highlighted text, an optional note, a page
 * number and a color bar. The page number comes from the activity's book data. For pre-paginated
 * books it is a one-based spine position; otherwise it is the page offset of the highlight's spine
 * item plus its position within that item.
 */
package app.reader.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.resources.R.LayoutRes;
import app.resources.R.ViewIds;

import com.bramelia.android.reader.Activities.ReaderActivity;
import com.bramelia.android.reader.Models.Highlight;

import java.util.ArrayList;

public class PageListAdapter extends BaseExpandableListAdapter {

    private final ReaderActivity activity;
    private final ArrayList<Highlight> items;

    public PageListAdapter(ReaderActivity activity, ArrayList<Highlight> items) {
        this.activity = activity;
        this.items = items;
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
        // No group has children, so rows never expand.
        return 0;
    }

    @Override
    public Object getGroup(int index) {
        return items.get(index);
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public long getGroupId(int index) {
        return index;
    }

    @Override
    public View getGroupView(int index, boolean isExpanded, View convertView, ViewGroup parent) {

        PageItemHolder holder;

        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            // Highlights use their own row layout, unlike the bookmark and chapter lists.
            convertView = layoutInflater.inflate(LayoutRes.highlightListItem, parent, false);

            holder = new PageItemHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (PageItemHolder) convertView.getTag();
        }

        Highlight highlight = (Highlight) getGroup(index);
        holder.bind(highlight);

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

    public class PageItemHolder {

        private final View colorBar;
        private final TextView titleView;
        private final TextView pageView;
        private final TextView noteView;

        public PageItemHolder(View view) {
            colorBar = view.findViewById(ViewIds.highlightColorBar);
            titleView = view.findViewById(ViewIds.highlightText);
            pageView = view.findViewById(ViewIds.highlightPage);
            noteView = view.findViewById(ViewIds.highlightNote);
        }

        public void bind(Highlight highlight) {

            titleView.setText(highlight.text);

            // TextUtils.isEmpty is true for null as well as empty, so a highlight with no label
            // shows no note line.
            noteView.setVisibility(TextUtils.isEmpty(highlight.label) ? View.GONE: View.VISIBLE);
            noteView.setText(highlight.label);

            if (activity.bookData.isPrePaginated()) {
                // Pre-paginated books show the spine position, one-based: pos 0 shows "1".
                pageView.setText("" + (highlight.pos + 1));
            }
            else {
                try {
                    int pageOffset = activity.bookData.getPageOffset(highlight.pos);
                    // The fraction of the way through the spine item, times that item's page count
                    // and floored, gives the page within it: percent 0.25 and 8 pages gives 2.
                    int pageIndex = (int) Math.floor(highlight.percent * activity.bookData.getPageCount(highlight.pos));
                    // Adding the offset and one makes the number one-based: offset 10 with index 2
                    // shows 13.
                    int page = pageOffset + pageIndex + 1;
                    pageView.setText("" + page);

                } catch (Exception e) {
                    // On failure the page text is not set here; the error is only logged.
                    e.printStackTrace();
                }
            }

            // highlight.color is used as a color resource id, which ContextCompat resolves to a
            // color value.
            colorBar.setBackgroundColor(ContextCompat.getColor(activity, highlight.color));
        }
    }
}
