/*
 * Plain data holder for a saved reading position: an int position, a label and a float progress
 * value. EpubBook stores whole lists of these in preferences under a key equal to TAG_BOOKMARKS.
 */
package com.bramelia.android.reader.Models;

import androidx.annotation.Keep;

@Keep
public class Bookmark {
    public String label;
    public int pos;
    public static final String TAG_BOOKMARKS = "TAG_BOOKMARKS";

    public float getPercent() {
        return percent;
    }

    public void setPercent(float percent) {
        this.percent = percent;
    }

    /**
     * Declared after the accessors but still set when an object is built, so the two-argument
     * constructor leaves it at 0.
     */
    public float percent = 0;

    public Bookmark(){

    }

    public Bookmark(int pos, String label) {
        this.pos = pos;
        this.label = label;
    }

    public Bookmark(int pos, float percent, String label) {
        this.pos = pos;
        this.percent = percent;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public int getPos() {
        return pos;
    }


    public void setLabel(String label) {
        this.label = label;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }


    @Override
    public String toString() {
        return "Bookmark{" +
                "pos=" + pos +
                ", label='" + label + '\'' +
                ", percent=" + percent +
                '}';
    }
}
