package app.resources;

import com.bramelia.android.R;

/**
 * Resource ids as blank finals assigned in the static block, from the generated R, so none of
 * them is a compile-time constant. Each must be assigned exactly once there.
 */
public final class Dimens {
    public static final int tapZoneWidth;
    public static final int tapZoneHeight;
    public static final int pagerEdgeMargin;
    public static final int readerPageMargin;
    public static final int swipeMinDistance;
    public static final int colorPopupWidth;
    public static final int dialogMargin;
    public static final int notificationIconSize;
    public static final int bookColumnWidth;
    public static final int suggestion_title_padding_top;
    public static final int itemWidth;

    static {
        notificationIconSize = R.dimen.notification_icon_size;
        bookColumnWidth = R.dimen.book_column_width;
        suggestion_title_padding_top = R.dimen.suggestion_title_padding_top;
        tapZoneWidth = R.dimen.reader_tap_zone_width;
        tapZoneHeight = R.dimen.reader_tap_zone_height;
        pagerEdgeMargin = R.dimen.reader_pager_edge_margin;
        readerPageMargin = R.dimen.reader_page_margin;
        swipeMinDistance = R.dimen.reader_swipe_min_distance;
        colorPopupWidth = R.dimen.reader_color_popup_width;
        dialogMargin = R.dimen.reader_dialog_margin;
        itemWidth = R.dimen.beacon_item_width;
    }

}
