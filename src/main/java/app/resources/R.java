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


        static {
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


        static {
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

    public static final class LayoutIds2 {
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
