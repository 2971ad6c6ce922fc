package com.bramelia.android.reader.Models;

/**
 * Rendition settings of a book: layout ("reflowable" or "pre-paginated"), orientation and spread.
 */
public class DisplayOptions {
    public String layout;
    public String orientation;
    public String spread;

    public DisplayOptions(String layout, String orientation, String spread) {
        this.layout = layout;
        this.orientation = orientation;
        this.spread = spread;
    }
}
