// Stand-in for AndroidSwipeLayout (com.daimajia.swipe:library), not served by Maven Central.
// A plain FrameLayout: no drag gesture; open() stands for the user's swipe (refused while the
// right swipe is disabled), shows the bottom view and tells the swipe listeners.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {
    public enum DragEdge { Right }

    public enum ShowMode { PullOut }

    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final List<SwipeListener> swipeListeners = new ArrayList<>();
    private boolean rightSwipeEnabled = true;
    private View rightView;

    public SwipeLayout(Context context) {
        super(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores the mode here, unlike the library's SwipeLayout, which uses it to place the bottom
     * view while it is dragged open.
     */
    public void setShowMode(ShowMode mode) {
    }

    public void setRightSwipeEnabled(boolean enabled) {
        rightSwipeEnabled = enabled;
    }

    public void addDrag(DragEdge dragEdge, View child) {
        if (dragEdge == DragEdge.Right) {
            rightView = child;
            child.setVisibility(INVISIBLE);
        }
    }

    public void addSwipeListener(SwipeListener listener) {
        swipeListeners.add(listener);
    }

    public void open() {
        if (!rightSwipeEnabled || rightView == null) {
            return;
        }
        for (SwipeListener listener : swipeListeners) {
            listener.onStartOpen(this);
        }
        rightView.setVisibility(VISIBLE);
        for (SwipeListener listener : swipeListeners) {
            listener.onOpen(this);
        }
    }
}
