package app.util;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

/**
 * Shows and hides the system bars of a screen, and with them the screen's own controls, which
 * follow through the VisibilityListener. flags are the system UI flags set while hidden
 * (e.g. SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_HIDE_NAVIGATION = 6).
 */
public class FullscreenHelper {

    public interface VisibilityListener {
        void onVisibilityChanged(boolean visible);
    }

    private static final int LAYOUT_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
    private final Activity activity;
    private final View decorView;
    private final int flags;
    private boolean visible = true;
    private VisibilityListener listener;

    public FullscreenHelper(Activity activity, View decorView, int flags) {
        this.activity = activity;
        this.decorView = decorView;
        this.flags = flags;
    }

    public void setup() {
        applyWindowFlags();
    }

    /** Lets the content draw behind the system bars, so showing them does not move it. */
    public void applyWindowFlags() {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        decorView.setSystemUiVisibility(LAYOUT_FLAGS);
    }

    public void setVisibilityListener(VisibilityListener listener) {
        this.listener = listener;
    }

    private void show() {
        decorView.setSystemUiVisibility(LAYOUT_FLAGS);
        setVisible(true);
    }

    public void hide() {
        decorView.setSystemUiVisibility(LAYOUT_FLAGS | flags);
        setVisible(false);
    }

    public void toggle() {
        if (visible) hide();
        else show();
    }

    private void setVisible(boolean visible) {
        this.visible = visible;
        if (listener != null) listener.onVisibilityChanged(visible);
    }
}
