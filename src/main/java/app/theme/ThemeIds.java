/*
 * Holds four named indexes, 0 through 3, that match the positions of the four integer theme
 * identifiers in THEME_IDS.
 */
package app.theme;

public final class ThemeIds {
    public ThemeIds(){}

    public static final int INDEX_ZERO = 0;
    public static final int INDEX_ONE = 1;
    public static final int INDEX_TWO = 2;
    public static final int INDEX_THREE = 3;

    public static final int[] THEME_IDS = new int[]{
            2130968795,
            2130968796,
            2130968797,
            2130968798};
}
