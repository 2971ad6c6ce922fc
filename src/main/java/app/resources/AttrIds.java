/*
 * Holds two int constants, set once during class initialization.
 */
package app.resources;

public final class AttrIds {

    public static final int firstAttrId;
    public static final int secondAttrId;

    static {
        firstAttrId = 2130772014;
        secondAttrId = 2130772015;
    }

}
