/*
 * An image view that loads a book cover through Glide. It loads a local cover file when one
 * exists, otherwise the cover URL, and sizes or animates it according to one of four style
 * constants. A progress bar passed in is shown when loading starts and hidden when it succeeds or
 * fails.
 */
package com.bramelia.android.common.Views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;

import com.bramelia.android.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import model.Book;

/**
 * A book cover. loadCover takes the saved cover file when there is one, else the book's cover URL,
 * and shows the progress bar (if any) until the image is in.
 */
public class CoverImageView extends AppCompatImageView {

    /** Whole cover, fitted (book info screen). */
    public static final int STYLE_INFO = 0;
    /** Cropped, faded in. */
    public static final int ANIMATED = 1;
    /** Cropped, shown at once. */
    public static final int STATIC = 2;
    /** Small, for lists of suggestions. */
    public static final int THUMBNAIL = 3;

    /**
     * Passed to override, which asks Glide for a 96 by 96 pixel image.
     */
    private static final int THUMBNAIL_SIZE = 96;

    public CoverImageView(Context context) {
        super(context);
    }

    public CoverImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadCover(Book book, final ProgressBar progressBar, int style) {
        // isFile is true only when the path exists and is a regular file, so a missing or partly
        // set up download falls back to the URL. Object because Glide loads either a File or a
        // String.
        Object source = book.getCoverFile().isFile() ? book.getCoverFile() : book.getCoverUrl();
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        // The same drawable is used while loading and on failure, so a broken cover looks like one
        // that has not loaded yet.
        RequestBuilder<Drawable> request = Glide.with(this).load(source)
                .placeholder(R.drawable.cover_placeholder)
                .error(R.drawable.cover_placeholder)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        hide(progressBar);
                        // Returning false lets Glide go on and put the error drawable into the
                        // view; the listener only hides the progress bar.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        hide(progressBar);
                        // Returning false lets Glide still set the loaded image into the view.
                        return false;
                    }
                });
        // Any style value that is not one of the first three named styles, STATIC included, falls
        // to the last branch: cropped with no animation.
        if (style == STYLE_INFO) {
            request = request.fitCenter();
        } else if (style == THUMBNAIL) {
            request = request.override(THUMBNAIL_SIZE).centerCrop();
        } else if (style == ANIMATED) {
            request = request.centerCrop().transition(DrawableTransitionOptions.withCrossFade());
        } else {
            request = request.centerCrop().dontAnimate();
        }
        // Glide ties the request to this view, so a new loadCover call replaces the one still in
        // flight, which matters for recycled list rows.
        request.into(this);
    }

    private static void hide(ProgressBar progressBar) {
        // Null-safe because callers may load a cover with no progress bar.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
