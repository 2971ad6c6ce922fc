package util;

/**
 * Holds two integer ids, titleId and subtitleId, set in a static initializer.
 */
public final class ResourceIds {
    public static final int titleId;
    public static final int subtitleId;
    static{
        titleId = 2131362444;
        subtitleId = 2131362683;
    }
}
