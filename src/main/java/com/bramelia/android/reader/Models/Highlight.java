/*
 * A highlighted passage with position, progress, text, an optional note, a label and a color,
 * identified by a numeric id. Equality compares only the id, and toString prints only the id.
 */
package com.bramelia.android.reader.Models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resources.Drawables;

public class Highlight {
    public int pos, color;
    public long id;
    public String text, note, label;
    public float percent;

    /**
     * The color always starts as the default highlight resource, and label is left null.
     */
    public Highlight(int pos, float percent, long id, String text, String note) {
        this.pos = pos;
        this.percent = percent;
        this.text = text;
        this.note = note;
        this.id = id;
        this.color = Drawables.highlight_default;
    }

    /**
     * Two highlights with the same id are equal whatever their text or position, so list lookups
     * by object match on id.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if(obj instanceof Highlight){
            return ((Highlight)obj).id == id;
        } else return super.equals(obj);
    }

    @NonNull
    @Override
    public String toString() {
        return id + "";
    }
}
