/*
 * Holds one reader style and turns it into CSS values and theme colors. EpubBook builds it from
 * the per-user preferences. Each int field takes a value from one of the constant groups below,
 * where 0 is the blank choice. For a blank or unknown value the CSS and hex getters return null.
 */
package com.bramelia.android.reader.Models;

import android.content.Context;
import android.util.Log;

import androidx.core.content.ContextCompat;

import app.resources.Drawables;

public class FontSettings {
    /**
     * Zero in each group is the blank choice that the converters turn into null.
     */
    public static final int  ALIGN_BLANK = 0 , ALIGN_JUSTIFIED = 1, ALIGN_LEFT = 2, ALIGN_RIGHT = 3, ALIGN_CENTER = 4;
    public static final int FACE_BLANK = 0 , FACE_SERIF = 1, FACE_SANS_SERIF = 2 , FACE_MONOSPACE = 3;
    public static final int THEME_BLANK = 0 , THEME_WHITE = 1 , THEME_SEPIA = 2;
    public int align;
    public int face;
    public int size;

    public int theme;
    public float space;

    public FontSettings(int face, int align, int size, int theme, float space) {
        this.face = face;
        this.align = align;
        this.size = size;
        this.theme = theme;
        this.space = space;
    }

    /**
     * Any value other than 1 to 4, ALIGN_BLANK included, returns null.
     */
    public String getAlignCss() {
        switch (align) {
            case ALIGN_JUSTIFIED:
                return "justify";
            case ALIGN_LEFT:
                return "left";
            case ALIGN_RIGHT:
                return "right";
            case ALIGN_CENTER:
                return "center";
            default:
                return null;
        }
    }

    public String getFaceCss() {
        switch (face) {
            case FACE_SERIF:
                return "serif";
            case FACE_SANS_SERIF:
                return "sans-serif";
            case FACE_MONOSPACE:
                return "monospace";
            default:
                return null;
        }
    }

    /**
     * Spacing under 1, including the 0.5 default that EpubBook supplies, gives null. Otherwise it
     * returns the float's string form, for example 1.5 gives "1.5".
     */
    public String getSpaceCss() {
        if (space < 1) {
            return null;
        }
        return space + "";
    }

    /**
     * Gives the background color for white or sepia; any other theme value resolves the
     * Drawables.theme_white_text color.
     */
    public int getThemeColor(Context context) {
        int id = Drawables.theme_white_text;
        switch (theme) {
            case THEME_WHITE:
                return ContextCompat.getColor(context, Drawables.theme_white_background);
            case THEME_SEPIA:
                return ContextCompat.getColor(context, Drawables.theme_sepia_background);
        }
        return ContextCompat.getColor(context, id);
    }

    public String getThemeColorHex(Context context){
        if (theme == THEME_BLANK) return null;
        // For an opaque color, Integer.toHexString gives 8 digits starting with the alpha byte.
        // Dropping the first two digits keeps only RGB, so 0xFFF4ECD8 becomes "#f4ecd8".
        return "#" + Integer.toHexString(getThemeColor(context)).substring(2);
    }

    /**
     * Gives the text color for white or sepia; any other theme value resolves
     * theme_white_background.
     */
    public int getThemeFont(Context context) {
        int id = Drawables.theme_white_background;
        switch (theme) {
            case THEME_WHITE:
                 id = Drawables.theme_white_text;
                 Log.d("FontSetting", "getThemeFont: " + ContextCompat.getColor(context, id));
                break;
            case THEME_SEPIA:
                id = Drawables.theme_sepia_text;
                break;
        }
        return ContextCompat.getColor(context, id);
    }

    /**
     * Null for the blank theme; otherwise it builds the same "#" plus RGB form as
     * getThemeColorHex, but from the text color.
     */
    public String getThemeFontJs(Context context){
        if (theme == THEME_BLANK) return null;
        Log.d("FontSettings", "getThemeFontJS: "+ "#" + Integer.toHexString(getThemeFont(context)).substring(2));
        return "#"+Integer.toHexString(getThemeFont(context)).substring(2);
    }
}
