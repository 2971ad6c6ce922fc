package app.util;

import android.content.Context;
import android.view.View;

/**
 * Short view animations of the readers' controls. A bar slides out towards its edge (UP/TOP: above
 * the screen, DOWN/BOTTOM: below, LEFT: off the left side) and slides back in from there.
 * show/hide/TOP/BOTTOM are the same as slideIn/slideOut/DIRECTION_UP/DIRECTION_DOWN.
 */
public final class ViewAnimator {

    public static final int DIRECTION_UP = 0;
    public static final int DIRECTION_DOWN = 1;
    public static final int DIRECTION_LEFT = 2;
    public static final int TOP = DIRECTION_UP;
    public static final int BOTTOM = DIRECTION_DOWN;

    private ViewAnimator() {
    }

    public static void slideIn(View view, int direction, int duration) {
        if (view == null) return;
        view.setVisibility(View.VISIBLE);
        view.animate().cancel();
        view.animate().translationX(0).translationY(0).setDuration(duration).start();
    }

    /** gone: the view is also removed from the layout once it is out. */
    public static void slideOut(final View view, int direction, int duration, final boolean gone) {
        if (view == null) return;
        view.animate().cancel();
        view.animate()
                .translationX(direction == DIRECTION_LEFT ? -view.getWidth() : 0)
                .translationY(direction == DIRECTION_UP ? -view.getHeight() : direction == DIRECTION_DOWN ? view.getHeight() : 0)
                .setDuration(duration)
                .withEndAction(() -> {
                    if (gone) view.setVisibility(View.GONE);
                }).start();
    }

    public static void show(View view, int direction, int duration) {
        slideIn(view, direction, duration);
    }

    public static void hide(View view, int direction, int duration, boolean gone) {
        slideOut(view, direction, duration, gone);
    }

    public static void scaleToZero(View view, int duration) {
        view.animate().scaleX(0).scaleY(0).setDuration(duration).start();
    }

    public static void fadeIn(Context context, final View view, int duration) {
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setDuration(duration).start();
    }

    /** The view ends INVISIBLE, keeping its place in the layout. */
    public static void fadeOut(Context context, final View view, int duration) {
        view.animate().alpha(0f).setDuration(duration)
                .withEndAction(() -> {
                    view.setVisibility(View.INVISIBLE);
                    view.setAlpha(1f);
                }).start();
    }
}
