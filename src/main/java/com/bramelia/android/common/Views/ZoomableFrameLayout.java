/*
 * A frame layout that takes every touch itself, pinch-zooms its children between 1x and maxZoom,
 * and lets them be dragged while zoomed. The scale detector and onTouchEvent share scale,
 * lastX/lastY and moved, and apply writes scale and translation to each child. A touch that ends
 * without a pinch or a real drag becomes a click.
 */
package com.bramelia.android.common.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A FrameLayout whose content can be pinch-zoomed (1x up to the max zoom) and dragged while zoomed.
 * A tap without a pinch or drag is a click.
 */
public class ZoomableFrameLayout extends FrameLayout {

    /**
     * Until setMaxZoom is called the clamp caps scale at 1, so pinching has no effect.
     */
    private float maxZoom = 1f;
    private float scale = 1f;
    private float lastX, lastY;
    private boolean moved;
    private final ScaleGestureDetector scaleDetector;

    public ZoomableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the accumulated scale. For example, scale 1.5 with factor 2 gives 3,
                // which is cut to 2 when maxZoom is 2.
                scale = Math.max(1f, Math.min(maxZoom, scale * detector.getScaleFactor()));
                moved = true;
                // A zero shift still re-clamps the translation to the new scale's limits, so
                // zooming out pulls the content back into frame.
                apply(0, 0);
                return true;
            }
        });
    }

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting every event means children never get touches, so taps reach listeners only
        // through performClick on this frame.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        scaleDetector.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                moved = false;
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging only while zoomed and not during a pinch. At 1x the limits in apply are
                // 0, so any drag would be cancelled anyway.
                if (!scaleDetector.isInProgress() && scale > 1f) {
                    // Movement over 8 pixels (x plus y distance) within a single event counts as a
                    // drag and cancels the click.
                    moved |= Math.abs(ev.getX() - lastX) + Math.abs(ev.getY() - lastY) > 8;
                    apply(ev.getX() - lastX, ev.getY() - lastY);
                }
                // Updated on every move, pinch or not, so the first drag step after a pinch does
                // not jump by the distance moved while pinching.
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (!moved) performClick();
                break;
        }
        return true;
    }

    /** Scales every child and moves it by (dx, dy), keeping its edges outside the frame's. */
    private void apply(float dx, float dy) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Half the extra size the scaling adds. For a 400 px wide child at scale 2 the limit
            // is 200, so the translation stays within ±200 and the scaled edges never come inside
            // the frame's edges.
            float maxX = child.getWidth() * (scale - 1) / 2f, maxY = child.getHeight() * (scale - 1) / 2f;
            child.setScaleX(scale);
            child.setScaleY(scale);
            child.setTranslationX(Math.max(-maxX, Math.min(maxX, child.getTranslationX() + dx)));
            child.setTranslationY(Math.max(-maxY, Math.min(maxY, child.getTranslationY() + dy)));
        }
    }
}
