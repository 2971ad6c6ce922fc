/*
 * A FrameLayout that stores one integer position for callers to set and read; nothing in the class
 * itself uses it.
 */
package com.bramelia.android.reader.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PDFFrameLayout extends FrameLayout {

    private int pos;

    public PDFFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

}
