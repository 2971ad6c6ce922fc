package app.resources;

/**
 * Groups resource ids the way some screens name them (R.Strings, R.ViewIds, ...). Each nested
 * class holds blank finals assigned in its static block, from the generated
 * com.bramelia.android.R, so none of them is a compile-time constant.
 */
public final class R {

    public static final class Strings {
        public static final int searchHint;
        public static final int searchInProgress;
        public static final int appCode;
        public static final int defaultTabTitle;
        public static final int invalidResponseMessage;
        public static final int loadFailedMessage;

        static {
            appCode = com.bramelia.android.R.string.app_code;
            defaultTabTitle = com.bramelia.android.R.string.default_tab_title;
            invalidResponseMessage = com.bramelia.android.R.string.invalid_response_message;
            loadFailedMessage = com.bramelia.android.R.string.load_failed_message;
            searchHint = com.bramelia.android.R.string.reader_search_hint;
            searchInProgress = com.bramelia.android.R.string.reader_search_in_progress;
        }
    }

    public static final class ViewIds {
        public static final int readerItemTitle;
        public static final int readerItemPage;
        public static final int readerItemIcon;
        public static final int highlightColorBar;
        public static final int highlightText;
        public static final int highlightPage;
        public static final int highlightNote;
        public static final int searchResultContainer;
        public static final int searchResultSnippet;
        public static final int searchResultPage;
        public static final int settingsContent;
        public static final int fontSpinner;
        public static final int alignmentSpinner;
        public static final int fontScaleSeekBar;
        public static final int fontScaleText;
        public static final int lineSpacingSeekBar;
        public static final int lineSpacingText;
        public static final int themeButton1;
        public static final int themeButton2;
        public static final int themeButton3;
        public static final int searchSrcText;
        public static final int menuFilter0;
        public static final int menuFilter1;
        public static final int menuFilter2;
        public static final int menuFilter3;
        public static final int menuFilter4;
        public static final int menuFilter5;
        public static final int menuFilter6;
        public static final int menuFilter7;
        public static final int menuFilter8;
        public static final int menuFilter9;
        public static final int menuFilter10;
        public static final int menuFilter12;
        public static final int menuFilter13;
        public static final int menuFilter14;
        public static final int menuFilter15;
        public static final int menuFilter16;
        public static final int menuFilter17;
        public static final int menuFilter18;
        public static final int menuFilter19;
        public static final int menuFilter20;
        public static final int menuFilter21;
        public static final int menuFilter22;
        public static final int menuFilter23;
        public static final int menuFilter24;
        public static final int menuFilter25;
        public static final int menuFilter26;
        public static final int menuFilter27;
        public static final int menuFilter28;
        public static final int menuFilter29;
        public static final int menuFilter30;
        public static final int menuFilter31;
        public static final int menuFilter32;
        public static final int menuFilter33;
        public static final int menuFilter35;
        public static final int menuFilter36;
        public static final int menuFilter37;
        public static final int menuFilter38;
        public static final int menuFilter39;
        public static final int menuFilter40;
        public static final int menuFilter41;
        public static final int menuFilter43;
        public static final int menuListOptions;
        public static final int menuSortDefault;
        public static final int menuSortTitle;
        public static final int menuSortAuthor;

        static {
            menuFilter0 = com.bramelia.android.R.id.menuFilter0;
            menuFilter1 = com.bramelia.android.R.id.menuFilter1;
            menuFilter2 = com.bramelia.android.R.id.menuFilter2;
            menuFilter3 = com.bramelia.android.R.id.menuFilter3;
            menuFilter4 = com.bramelia.android.R.id.menuFilter4;
            menuFilter5 = com.bramelia.android.R.id.menuFilter5;
            menuFilter6 = com.bramelia.android.R.id.menuFilter6;
            menuFilter7 = com.bramelia.android.R.id.menuFilter7;
            menuFilter8 = com.bramelia.android.R.id.menuFilter8;
            menuFilter9 = com.bramelia.android.R.id.menuFilter9;
            menuFilter10 = com.bramelia.android.R.id.menuFilter10;
            menuFilter12 = com.bramelia.android.R.id.menuFilter12;
            menuFilter13 = com.bramelia.android.R.id.menuFilter13;
            menuFilter14 = com.bramelia.android.R.id.menuFilter14;
            menuFilter15 = com.bramelia.android.R.id.menuFilter15;
            menuFilter16 = com.bramelia.android.R.id.menuFilter16;
            menuFilter17 = com.bramelia.android.R.id.menuFilter17;
            menuFilter18 = com.bramelia.android.R.id.menuFilter18;
            menuFilter19 = com.bramelia.android.R.id.menuFilter19;
            menuFilter20 = com.bramelia.android.R.id.menuFilter20;
            menuFilter21 = com.bramelia.android.R.id.menuFilter21;
            menuFilter22 = com.bramelia.android.R.id.menuFilter22;
            menuFilter23 = com.bramelia.android.R.id.menuFilter23;
            menuFilter24 = com.bramelia.android.R.id.menuFilter24;
            menuFilter25 = com.bramelia.android.R.id.menuFilter25;
            menuFilter26 = com.bramelia.android.R.id.menuFilter26;
            menuFilter27 = com.bramelia.android.R.id.menuFilter27;
            menuFilter28 = com.bramelia.android.R.id.menuFilter28;
            menuFilter29 = com.bramelia.android.R.id.menuFilter29;
            menuFilter30 = com.bramelia.android.R.id.menuFilter30;
            menuFilter31 = com.bramelia.android.R.id.menuFilter31;
            menuFilter32 = com.bramelia.android.R.id.menuFilter32;
            menuFilter33 = com.bramelia.android.R.id.menuFilter33;
            menuFilter35 = com.bramelia.android.R.id.menuFilter35;
            menuFilter36 = com.bramelia.android.R.id.menuFilter36;
            menuFilter37 = com.bramelia.android.R.id.menuFilter37;
            menuFilter38 = com.bramelia.android.R.id.menuFilter38;
            menuFilter39 = com.bramelia.android.R.id.menuFilter39;
            menuFilter40 = com.bramelia.android.R.id.menuFilter40;
            menuFilter41 = com.bramelia.android.R.id.menuFilter41;
            menuFilter43 = com.bramelia.android.R.id.menuFilter43;
            menuListOptions = com.bramelia.android.R.id.menuListOptions;
            menuSortDefault = com.bramelia.android.R.id.menuSortDefault;
            menuSortTitle = com.bramelia.android.R.id.menuSortTitle;
            menuSortAuthor = com.bramelia.android.R.id.menuSortAuthor;
            readerItemTitle = com.bramelia.android.R.id.readerItemTitle;
            readerItemPage = com.bramelia.android.R.id.readerItemPage;
            readerItemIcon = com.bramelia.android.R.id.readerItemIcon;
            highlightColorBar = com.bramelia.android.R.id.highlightColorBar;
            highlightText = com.bramelia.android.R.id.highlightText;
            highlightPage = com.bramelia.android.R.id.highlightPage;
            highlightNote = com.bramelia.android.R.id.highlightNote;
            searchResultContainer = com.bramelia.android.R.id.searchResultContainer;
            searchResultSnippet = com.bramelia.android.R.id.searchResultSnippet;
            searchResultPage = com.bramelia.android.R.id.searchResultPage;
            settingsContent = com.bramelia.android.R.id.settingsContent;
            fontSpinner = com.bramelia.android.R.id.fontSpinner;
            alignmentSpinner = com.bramelia.android.R.id.alignmentSpinner;
            fontScaleSeekBar = com.bramelia.android.R.id.fontScaleSeekBar;
            fontScaleText = com.bramelia.android.R.id.fontScaleText;
            lineSpacingSeekBar = com.bramelia.android.R.id.lineSpacingSeekBar;
            lineSpacingText = com.bramelia.android.R.id.lineSpacingText;
            themeButton1 = com.bramelia.android.R.id.themeButton1;
            themeButton2 = com.bramelia.android.R.id.themeButton2;
            themeButton3 = com.bramelia.android.R.id.themeButton3;
            searchSrcText = androidx.appcompat.R.id.search_src_text;
        }
    }

    /** The string arrays that app.resources.LayoutIds holds as literal ids. */
    public static final class LayoutIds {
        public static final int firstLayoutId;
        public static final int secondLayoutId;

        static {
            firstLayoutId = app.resources.LayoutIds.firstLayoutId;
            secondLayoutId = app.resources.LayoutIds.secondLayoutId;
        }
    }

    public static final class LayoutRes {
        public static final int readerListItem;
        public static final int highlightListItem;
        public static final int searchSuggestionItem;

        static {
            readerListItem = com.bramelia.android.R.layout.reader_list_item;
            highlightListItem = com.bramelia.android.R.layout.reader_highlight_list_item;
            searchSuggestionItem = com.bramelia.android.R.layout.reader_search_suggestion_item;
        }
    }

    public static final class Layouts {
        public static final int readerSettingsDialog;

        static {
            readerSettingsDialog = com.bramelia.android.R.layout.reader_settings_dialog;
        }
    }

    public static final class BoolRes {
        public static final int isLargeScreen;

        static {
            isLargeScreen = com.bramelia.android.R.bool.is_large_screen;
        }
    }

    public static final class Colors {
        public static final int highlight;

        static {
            highlight = com.bramelia.android.R.color.reader_selected_theme;
        }
    }

    public static final class Dimens {
        public static final int dialogMargin;
        public static final int chapterChildIndent;
        public static final int searchSuggestionHeight;

        static {
            dialogMargin = com.bramelia.android.R.dimen.reader_dialog_margin;
            chapterChildIndent = com.bramelia.android.R.dimen.reader_chapter_child_indent;
            searchSuggestionHeight = com.bramelia.android.R.dimen.reader_search_suggestion_height;
        }
    }

    public static final class id {
        public static final int videoView;
        public static final int webView;
        public static final int playerView;
        public static final int closeButton;
        public static final int pdfView;
        public static final int bottomToolbar;
        public static final int bottomPanel;
        public static final int bottomBorder;
        public static final int bottomContainer;
        public static final int pageSeekBar;
        public static final int pdfPageLabel;
        public static final int progressBar;
        public static final int topToolbar;
        public static final int topPanel;
        public static final int topBorder;
        public static final int topContainer;
        public static final int pagerSeekBar;
        public static final int pagerLabel;
        public static final int viewPager;

        static {
            videoView = com.bramelia.android.R.id.videoView;
            webView = com.bramelia.android.R.id.webView;
            playerView = com.bramelia.android.R.id.playerView;
            closeButton = com.bramelia.android.R.id.closeButton;
            pdfView = com.bramelia.android.R.id.pdfView;
            bottomToolbar = com.bramelia.android.R.id.bottomToolbar;
            bottomPanel = com.bramelia.android.R.id.bottomPanel;
            bottomBorder = com.bramelia.android.R.id.bottomBorder;
            bottomContainer = com.bramelia.android.R.id.bottomContainer;
            pageSeekBar = com.bramelia.android.R.id.pageSeekBar;
            pdfPageLabel = com.bramelia.android.R.id.pdfPageLabel;
            progressBar = com.bramelia.android.R.id.progressBar;
            topToolbar = com.bramelia.android.R.id.topToolbar;
            topPanel = com.bramelia.android.R.id.topPanel;
            topBorder = com.bramelia.android.R.id.topBorder;
            topContainer = com.bramelia.android.R.id.topContainer;
            pagerSeekBar = com.bramelia.android.R.id.pagerSeekBar;
            pagerLabel = com.bramelia.android.R.id.pagerLabel;
            viewPager = com.bramelia.android.R.id.viewPager;
        }
    }

    public static final class layout {
        public static final int activity_test_web_view;
        public static final int activity_reading_pdf;
        public static final int activity_reading_pdf_pager;

        static {
            activity_test_web_view = com.bramelia.android.R.layout.activity_test_web_view;
            activity_reading_pdf = com.bramelia.android.R.layout.activity_reading_pdf;
            activity_reading_pdf_pager = com.bramelia.android.R.layout.activity_reading_pdf_pager;
        }
    }

    public static final class drawable {
        public static final int ic_back;

        static {
            ic_back = com.bramelia.android.R.drawable.ic_back;
        }
    }

}
