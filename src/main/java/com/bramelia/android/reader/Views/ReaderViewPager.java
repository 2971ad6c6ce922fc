/*
 * Wraps a ViewPager so that every touch coordinate is clamped into a rectangle inset by the
 * pagerEdgeMargin dimension before the pager handles it. It also lets paging by touch be switched
 * off. The intercept path and the touch path both repeat the same clamping. Each then passes the
 * event to the ViewPager logic only while disableTouch is false.
 */
package com.bramelia.android.reader.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import app.resources.Dimens;

public class ReaderViewPager extends ViewPager {

    /**
     * When true, both touch handlers return false without calling the ViewPager logic, so the
     * pager neither intercepts nor swipes.
     */
    private boolean disableTouch;

    public ReaderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean getDisableTouch() {
        return disableTouch;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();

        // Adjust the x and y coordinates accordingly
        if (ev.getX() < getResources().getDimension(Dimens.pagerEdgeMargin)) {
            // With a 16px margin on a 1080px-wide view, x = 4 becomes 16 and x = 1070 becomes
            // 1064, while values between 16 and 1064 pass unchanged.
            x = getResources().getDimension(Dimens.pagerEdgeMargin);
        } else if (ev.getX() > getWidth() - getResources().getDimension(Dimens.pagerEdgeMargin)) {
            x = getWidth() - getResources().getDimension(Dimens.pagerEdgeMargin);
        }
        if (ev.getY() < getResources().getDimension(Dimens.pagerEdgeMargin)) {
            y = getResources().getDimension(Dimens.pagerEdgeMargin);
        } else if (ev.getY() > getHeight() - getResources().getDimension(Dimens.pagerEdgeMargin)) {
            y = getHeight() - getResources().getDimension(Dimens.pagerEdgeMargin);
        }

        // setLocation rewrites the coordinates on this event object, not on a copy.
        ev.setLocation(x, y);

        // The && short-circuits, so while touch is disabled the ViewPager never sees the event at
        // all.
        return !disableTouch && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();

        // Adjust the x and y coordinates accordingly
        if (ev.getX() < getResources().getDimension(Dimens.pagerEdgeMargin)) {
            x = getResources().getDimension(Dimens.pagerEdgeMargin);
        } else if (ev.getX() > getWidth() - getResources().getDimension(Dimens.pagerEdgeMargin)) {
            x = getWidth() - getResources().getDimension(Dimens.pagerEdgeMargin);
        }
        if (ev.getY() < getResources().getDimension(Dimens.pagerEdgeMargin)) {
            y = getResources().getDimension(Dimens.pagerEdgeMargin);
        } else if (ev.getY() > getHeight() - getResources().getDimension(Dimens.pagerEdgeMargin)) {
            y = getHeight() - getResources().getDimension(Dimens.pagerEdgeMargin);
        }

        ev.setLocation(x, y);

        // Returning false while disabled tells the parent that this view did not consume the
        // event.
        return !disableTouch && super.onTouchEvent(ev);
    }

    public void setDisableTouch(boolean disableTouch) {
        this.disableTouch = disableTouch;
    }

}
