package transformers;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Turns the reader's pages: a page leaving or entering the screen is rotated about its inner edge
 * by up to the set angle, and shrunk towards half size when scaling is enabled.
 */
public class ReaderPageTransformer implements ViewPager.PageTransformer {

    private boolean scaleEnabled = true;
    private int angle = 0;

    public void setScaleEnabled(boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    @Override
    public void transformPage(View page, float position) {
        float amount = Math.max(-1f, Math.min(1f, position));
        page.setPivotX(amount < 0 ? page.getWidth() : 0);
        page.setPivotY(page.getHeight() / 2f);
        page.setRotationY(-angle * amount);
        float scale = scaleEnabled ? 1f - Math.abs(amount) / 2f : 1f;
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
