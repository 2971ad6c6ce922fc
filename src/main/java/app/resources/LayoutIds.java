/*
 * Holds two int constants; assigning them in a static block keeps callers from inlining them as
 * compile-time constants.
 */
package app.resources;

public final class LayoutIds {

    public static final int firstLayoutId;
    public static final int secondLayoutId;

    static {
        firstLayoutId = 2130903040;
        secondLayoutId = 2130903044;
    }

}
