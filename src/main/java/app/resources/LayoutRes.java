/*
 * Exposes layout resource ids as static ints for inflating screens, dialogs, list rows and reader
 * pages, and the static block assigns all of them the first time any field is read. Because the
 * fields are not compile-time constants, they cannot serve as switch case labels, and each value
 * tracks the generated class of the current build.
 */
package app.resources;

import com.bramelia.android.R;

/**
 * Resource ids as blank finals assigned in the static block, from the generated R, so none of
 * them is a compile-time constant. Each must be assigned exactly once there.
 */
public final class LayoutRes {
    /**
     * A separate nested class, app.resources.R.LayoutRes, holds other layout ids under the same
     * simple name, so which one a caller gets depends on how it refers to the class.
     */
    public static final int fragmentPage;
    public static final int reflowLayout;
    public static final int highlightDialog;
    public static final int highlightColorPopup;
    public static final int tabsDialog;
    public static final int tabList;
    public static final int layoutReaderImage;
    public static final int layoutReaderPopupWeb;
    public static final int activityBooklist;
    public static final int fragmentBooklist;
    public static final int fragmentPromo;
    public static final int fragmentStore;
    public static final int fragmentSubscription;
    public static final int booklist_item;
    public static final int booklist_item_store;
    public static final int booklist_item_recent;
    public static final int search_suggestion_item;
    public static final int banner_item;
    public static final int fragmentBooklistTabs;
    public static final int dialogAddBook;
    public static final int layoutProfileItem;
    public static final int activityBookInfo;
    public static final int reviewLayout;
    public static final int review_item;
    public static final int layoutReaderPdf;
    public static final int playbackSpeedSheet;
    public static final int sleepTimerSheet;
    public static final int audioBookmarkList;
    public static final int p2pShareSend;
    public static final int p2pShareReceive;
    public static final int device_item;
    public static final int layoutBeacon;

    static {
        // R here is com.bramelia.android.R: the single-type import shadows app.resources.R from
        // this same package, whose nested layout class has only three fields, so dropping the
        // import would break these references.
        activityBooklist = R.layout.activity_booklist;
        fragmentBooklist = R.layout.fragment_booklist;
        fragmentPromo = R.layout.fragment_promo;
        fragmentStore = R.layout.fragment_store;
        fragmentSubscription = R.layout.fragment_subscription;
        booklist_item = R.layout.booklist_item;
        booklist_item_store = R.layout.booklist_item_store;
        booklist_item_recent = R.layout.booklist_item_recent;
        search_suggestion_item = R.layout.search_suggestion_item;
        banner_item = R.layout.banner_item;
        fragmentBooklistTabs = R.layout.fragment_booklist_tabs;
        dialogAddBook = R.layout.dialog_add_book;
        layoutProfileItem = R.layout.layout_profile_item;
        // Several reader fields are named unlike their resources, for example fragmentPage reads
        // reader_fragment_page and reflowLayout reads reader_reflow_page; match on the resource
        // name when looking for a layout file.
        fragmentPage = R.layout.reader_fragment_page;
        reflowLayout = R.layout.reader_reflow_page;
        highlightDialog = R.layout.reader_highlight_dialog;
        highlightColorPopup = R.layout.reader_highlight_color_popup;
        tabsDialog = R.layout.reader_tabs_dialog;
        tabList = R.layout.reader_tab_list;
        layoutReaderImage = R.layout.reader_image;
        layoutReaderPopupWeb = R.layout.reader_popup_web;
        activityBookInfo = R.layout.activity_book_info;
        reviewLayout = R.layout.review_layout;
        review_item = R.layout.review_item;
        playbackSpeedSheet = R.layout.playback_speed_sheet;
        sleepTimerSheet = R.layout.sleep_timer_sheet;
        audioBookmarkList = R.layout.audio_bookmark_list;
        layoutReaderPdf = R.layout.reader_pdf;
        p2pShareSend = R.layout.p2p_share_send;
        p2pShareReceive = R.layout.p2p_share_receive;
        device_item = R.layout.device_item;
        // layoutBeacon reads a beacon-prefixed layout, as do some ids in BoolRes.
        layoutBeacon = R.layout.layout_beacon;
    }

}
