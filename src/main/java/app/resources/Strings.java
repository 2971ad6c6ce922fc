package app.resources;

import com.bramelia.android.R;

/**
 * Resource ids as blank finals assigned in the static block, from the generated R, so none of
 * them is a compile-time constant. Each must be assigned exactly once there.
 */
public final class Strings {
    public static final int appName;
    public static final int baseUrl;
    public static final int bookmarksHeader;
    public static final int highlightsHeader;
    public static final int contentsHeader;
    public static final int contentsTab;
    public static final int bookmarksTab;
    public static final int highlightsTab;
    public static final int endOfBook;


    static {
        appName = R.string.app_name;
        baseUrl = R.string.base_url;
        bookmarksHeader = R.string.reader_bookmarks_header;
        highlightsHeader = R.string.reader_highlights_header;
        contentsHeader = R.string.reader_contents_header;
        contentsTab = R.string.reader_contents_tab;
        bookmarksTab = R.string.reader_bookmarks_tab;
        highlightsTab = R.string.reader_highlights_tab;
        endOfBook = R.string.reader_end_of_book;
    }

}
