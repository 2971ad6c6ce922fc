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


        static {
        }
    }

    public static final class layout {


        static {
        }
    }

    public static final class drawable {


        static {
        }
    }

}
