package app.resources;

/**
 * Groups resource ids the way some screens name them (R.Strings, R.ViewIds, ...). Each nested
 * class holds blank finals assigned in its static block, from the generated
 * com.bramelia.android.R, so none of them is a compile-time constant.
 */
public final class R {

    public static final class Strings {


        static {
        }
    }

    public static final class ViewIds {


        static {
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


        static {
        }
    }

    public static final class Layouts {


        static {
        }
    }

    public static final class BoolRes {


        static {
        }
    }

    public static final class Colors {


        static {
        }
    }

    public static final class Dimens {


        static {
        }
    }

    public static final class id {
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
        public static final int activity_reading_pdf;
        public static final int activity_reading_pdf_pager;


        static {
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
