/*
 * Two fixed int arrays, ATTRS_A and ATTRS_B, with constants that name each position in them. Every
 * INDEX constant equals its position, so ATTRS_B[ATTRS_B_INDEX_0] is
 * android.R.attr.layout_gravity. All fields are assigned once in the static block.
 */
package ids;

public final class AttrIds {
    public static final int ATTRS_A_INDEX_0;
    public static final int ATTRS_A_INDEX_1;
    public static final int ATTRS_B_INDEX_0;
    public static final int ATTRS_B_INDEX_1;
    public static final int ATTRS_B_INDEX_2;
    public static final int ATTRS_B_INDEX_3;
    public static final int ATTRS_B_INDEX_4;
    public static final int ATTRS_B_INDEX_5;
    public static final int ATTRS_B_INDEX_6;
    public static final int[] ATTRS_A;
    public static final int[] ATTRS_B;

    static {
        ATTRS_A_INDEX_0 = 0;
        ATTRS_A_INDEX_1 = 1;
        ATTRS_B_INDEX_0 = 0;
        ATTRS_B_INDEX_1 = 1;
        ATTRS_B_INDEX_2 = 2;
        ATTRS_B_INDEX_3 = 3;
        ATTRS_B_INDEX_4 = 4;
        ATTRS_B_INDEX_5 = 5;
        ATTRS_B_INDEX_6 = 6;
        ATTRS_A = new int[] {
                2130969204, 2130969731
        };
        // Seven entries, matching ATTRS_B_INDEX_0 through ATTRS_B_INDEX_6; only the first is a
        // named platform attribute.
        ATTRS_B = new int[] {
                android.R.attr.layout_gravity,
                2130969218,
                2130969219,
                2130969220,
                2130969269,
                2130969282,
                2130969283
        };
    }
}
