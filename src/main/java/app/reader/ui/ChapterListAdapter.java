/*
 * Shows a book's table of contents as an expandable list: each top-level chapter is a group row,
 * and the chapters in its children list are its child rows. Both kinds of row use the same layout
 * and a ChapterHolder kept in the view's tag. bind indents child rows, sets the title and fills in
 * a one-based page number from the activity's book data. It uses spine positions for fixed-layout
 * or pre-paginated books and page offsets otherwise.
 */
package app.reader.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.R.Dimens;
import app.resources.R.LayoutRes;
import app.resources.R.ViewIds;

import com.bramelia.android.reader.Activities.ReaderActivity;
import com.bramelia.android.reader.Models.Chapter;

import java.util.ArrayList;

public class ChapterListAdapter extends BaseExpandableListAdapter {

    private final ReaderActivity activity;
    private final ArrayList<Chapter> chapters;

    public ChapterListAdapter(ReaderActivity activity, ArrayList<Chapter> chapters) {
        this.activity = activity;
        this.chapters = chapters;
    }

    @Override
    public Object getChild(int index, int childIndex) {
        // Child rows are themselves Chapter objects taken from the group's children list.
        return chapters.get(index).children.get(childIndex);
    }

    @Override
    public long getChildId(int index, int childIndex) {
        return childIndex;
    }

    @Override
    public View getChildView(int index, int childIndex, boolean isLastChild, View convertView, ViewGroup parent) {

        ChapterHolder holder;

        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            convertView = layoutInflater.inflate(LayoutRes.readerListItem, parent, false);

            holder = new ChapterHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (ChapterHolder) convertView.getTag();
        }

        Chapter chapter = (Chapter) getChild(index, childIndex);
        // Child rows are never drawn as expanded and are marked as children so bind indents them.
        holder.bind(chapter, false, true);

        return convertView;
    }

    @Override
    public int getChildrenCount(int index) {
        // A group whose children list is empty reports no child rows.
        return chapters.get(index).children.size();
    }

    @Override
    public Object getGroup(int index) {
        return chapters.get(index);
    }

    @Override
    public int getGroupCount() {
        return chapters.size();
    }

    @Override
    public long getGroupId(int index) {
        return index;
    }

    @Override
    public View getGroupView(int index, boolean isExpanded, View convertView, ViewGroup parent) {

        ChapterHolder holder;

        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(activity);
            convertView = layoutInflater.inflate(LayoutRes.readerListItem, parent, false);

            holder = new ChapterHolder(convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (ChapterHolder) convertView.getTag();
        }

        Chapter chapter = (Chapter) getGroup(index);
        holder.bind(chapter, isExpanded, false);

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

    public class ChapterHolder {

        private final TextView titleView;
        private final TextView pageView;
        private final ImageView iconView;

        public ChapterHolder(View view) {
            titleView = view.findViewById(ViewIds.readerItemTitle);
            pageView = view.findViewById(ViewIds.readerItemPage);
            iconView = view.findViewById(ViewIds.readerItemIcon);
        }

        public void bind(Chapter chapter, boolean isExpanded, boolean isChild) {

            if (isChild) {
                // getDimension gives pixels as a float; the cast drops the fraction. Only the left
                // padding changes; the other three are read back and kept.
                int paddingLeft = (int) activity.getResources().getDimension(Dimens.chapterChildIndent);
                titleView.setPadding(paddingLeft, titleView.getPaddingTop(), titleView.getPaddingRight(), titleView.getPaddingBottom());
            }

            titleView.setText(chapter.title);
            try {
                // Fixed-layout and pre-paginated books number entries by spine position, one-based.
                if (activity.bookData.isFixedLayout() || activity.bookData.isPrePaginated()) {
                    // A spine index of 0 shows as 1.
                    int page = activity.bookData.getSpineIndex(chapter.file.getName()) + 1;
                    pageView.setText("" + page);
                } else {
                    int spineIndex = activity.bookData.getSpineIndex(chapter.file.getName());
                    // Starts at 0 so that if the offset lookup fails the row still shows page 1;
                    // that failure is logged and does not clear the page text.
                    int page = 0;
                    try {
                        page = activity.bookData.getPageOffset(spineIndex);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    pageView.setText("" + (page + 1));
                }
            } catch (Exception e) {
                // Reached when, for example, the spine index lookup throws; the page field is
                // emptied rather than left with a recycled row's number.
                pageView.setText("");
                e.printStackTrace();
            }

            // INVISIBLE keeps the icon's space in the layout while hiding it on every chapter row.
            iconView.setVisibility(View.INVISIBLE);
            // Under this one package name the page column is removed from the layout altogether.
            if(activity.getPackageName().equals("com.bramelia.dpb")){
                pageView.setVisibility(View.GONE);
            }
        }
    }
}
