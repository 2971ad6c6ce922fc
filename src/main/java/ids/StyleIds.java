/*
 * Holds one constant, THEME, assigned once in the static block.
 */
package ids;

public final class StyleIds {
    public static final int THEME;

    static {
        THEME = 2132018351;
    }
}
