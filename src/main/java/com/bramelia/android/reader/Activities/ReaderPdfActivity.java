/*
 * Shows a book's page screen over a faded cover image, with a toolbar, a bookmark button and a
 * page seek bar. The system bars are hidden by a FullscreenHelper whose listener slides the top
 * and bottom bars. onCreate reads the user session and the book from JSON extras and empties the
 * app's private files directory on a pool thread. Only when that succeeds does initUi build the
 * controls, and onDestroy empties the directory again.
 */
package com.bramelia.android.reader.Activities;

import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import model.Book;

import com.bramelia.android.BaseApplication;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import app.reader.dialogs.PdfBookmarkTabsDialog;

import java.io.File;

import app.resources.Colors;
import app.resources.LayoutRes;
import app.resources.Strings;
import app.resources.ViewIds;

import session.UserSession;

import app.util.AppUtils;
import app.util.FullscreenHelper;
import app.util.ViewAnimator;

public class ReaderPdfActivity extends AppCompatActivity {

    public UserSession user;
    private Book book;


    public FullscreenHelper fullscreenHelper;

    private View pageView;
    private ImageView imageView;
    /**
     * Set only by the delayed task in onBackPressed, after which the next back press leaves the
     * screen.
     */
    private boolean canExit;

    private SeekBar seekBar;

    /**
     * Bound to the looper of the thread that creates the activity, and carries the auto-hide task.
     */
    private final Handler handler = new Handler();
    /**
     * Duration in milliseconds for the bar and page slides, and the overlay shrink in showControls
     * uses a quarter of it, 50 ms.
     */
    private final int animationDuration = 200;

    /**
     * Posted by setupSystemBars, so the bars hide on their own after a delay.
     */
    private final Runnable hideControlsTask = new Runnable() {
        public void run() {
            if (fullscreenHelper != null) {
                fullscreenHelper.hide();
            }
        }
    };


    /**
     * Called from onPostExecute only after the private files are cleared, and book is already set
     * by then for the toolbar title.
     */
    private void initUi() {
        // Setup system bars
        setupSystemBars();

        // Setup toolbar
        setupToolbar();

        // Setup navigation controls
        showControls();
    }

    /**
     * Runs on the main thread before the background clear, and showControls later raises the
     * dimmed image to full opacity. A null or missing file skips loading, and a setImageURI
     * failure is printed and leaves the view blank.
     */
    private void setBackgroundImage(File file) {
        imageView = findViewById(ViewIds.pdfBackgroundImage);

        // Set 50% opacity
        imageView.setAlpha(0.5f);

        // Keep reference to container
        pageView = findViewById(ViewIds.pdfPageView);

        if (file != null && file.exists()) {
            try {
                imageView.setImageURI(Uri.fromFile(file));
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void setupSystemBars() {
        fullscreenHelper = new FullscreenHelper(this, getWindow().getDecorView(),
                View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        fullscreenHelper.applyWindowFlags();

        View topBar = findViewById(ViewIds.pdfTopBar);
        View bottomBar = findViewById(ViewIds.pdfBottomBar);

        // Keep the panel clear of the navigation bar
        if (AppUtils.hasNavigationBar(this)) {
            View panel = findViewById(ViewIds.pdfNavigationPanel);
            panel.setPadding(0, 0, 0, AppUtils.getNavigationBarHeight(this));
            bottomBar.getAlpha();
        }

        // Ties the bars to the system UI: when the helper reports visible they slide in, otherwise
        // they slide out, each over animationDuration.
        fullscreenHelper.setVisibilityListener(new FullscreenHelper.VisibilityListener() {
            public void onVisibilityChanged(boolean visible) {
                if (visible) {
                    ViewAnimator.slideIn(topBar, ViewAnimator.DIRECTION_UP, animationDuration);
                    ViewAnimator.slideIn(bottomBar, ViewAnimator.DIRECTION_DOWN, animationDuration);
                } else {
                    ViewAnimator.slideOut(topBar, ViewAnimator.DIRECTION_UP, animationDuration, false);
                    ViewAnimator.slideOut(bottomBar, ViewAnimator.DIRECTION_DOWN, animationDuration, false);
                }
            }
        });

        // Initialize auto-hide timer
        handler.removeCallbacks(hideControlsTask);
        // Removing first leaves one pending hide even if setup runs twice, and the bars hide 2000
        // ms after setup.
        handler.postDelayed(hideControlsTask, 2000);

    }

    /**
     * Deletes every file in the app's private files directory, the same directory
     * ReaderImageActivity reads by name through openFileInput. On an empty list it does nothing.
     */
    private void clearCache() {

        String[] filesToDelete = fileList();
        for (String file : filesToDelete) {
            deleteFile(file);
        }

    }




    @Override
    public void onBackPressed() {
        // The first back press slides the page in; after animationDuration * 2 (400 ms) canExit is
        // set and onBackPressed runs again, which now leaves the screen.
        if (canExit) {
            super.onBackPressed();
        } else {
            ViewAnimator.slideIn(pageView, ViewAnimator.DIRECTION_LEFT, animationDuration);

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    canExit = true;
                    onBackPressed();
                }
            }, animationDuration * 2);
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.layoutReaderPdf);


            // Without extras the screen shows a toast and closes. With extras, both JSON strings
            // must be present and valid, since book is used right away.
            final android.os.Bundle extras = getIntent().getExtras();

            if (extras != null) {

                user = new Gson().fromJson(extras.getString(ReaderActivity.USER_EXTRA), UserSession.class);
                book = new Gson().fromJson(extras.getString(ReaderActivity.BOOK_EXTRA), Book.class);

                setBackgroundImage(book.getImageFile());


                // Clears on the shared thread pool rather than the serial AsyncTask executor.
                // onPostExecute runs on the main thread and either shows the error and finishes or
                // builds the UI.
                new AsyncTask<String,Integer,String>()
                {
                    @Override protected String doInBackground(String... strings) {
                        String message;

                        try {
                            clearCache();
                            message = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                            message = e.getMessage();
                        }
                        return message;
                    }

                    @Override protected void onPostExecute(String errorMessage) {

                        if (errorMessage!=null)
                        {
                            Toast.makeText(ReaderPdfActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                            finish();
                        }
                        else initUi();
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                Toast.makeText(this, "Error 001: Bundle is empty", Toast.LENGTH_SHORT).show();
                finish();
            }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the private files again, so nothing left in that directory outlives the screen.
        clearCache();
    }

    public void onPageSelected(int page) {
    }

    @Override protected void onResume() {
        super.onResume();

        // Sends a screen view whose custom dimensions 1, 2, 3 and 5 hold the user id, book id,
        // page label string and book category. It runs on every resume, so user and book must be
        // set.
        Tracker tracker = ((BaseApplication) getApplication()).getTracker();

        tracker.setScreenName("PDF Reader");
        tracker.send(new HitBuilders.ScreenViewBuilder()
                .setCustomDimension(1, user.userId)
                .setCustomDimension(2, book.getId())
                .setCustomDimension(3, getString(Strings.pageLabel))
                .setCustomDimension(5, book.getCategory())
                .build());
    }

    /**
     * The back arrow goes through onBackPressed, so it gets the same slide-then-exit. The seek bar
     * listener's callbacks are empty, so moving the bar changes nothing else.
     */
    public void setupToolbar() {
        Toolbar toolbar = findViewById(ViewIds.pdfToolbar);
        toolbar.setNavigationIcon(Colors.iconBack);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        toolbar.setTitle(book.getTitle());
        toolbar.setSubtitle(book.getSubtitle());

        ImageButton bookmarkButton = findViewById(ViewIds.pdfBookmarkButton);
        bookmarkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PdfBookmarkTabsDialog.newInstance(view).show(getSupportFragmentManager(), "");
            }
        });

        seekBar = findViewById(ViewIds.pdfSeekBar);
        final TextView txtPageNumber = findViewById(ViewIds.pdfPageNumber);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

    }

    /* Controls */
    public void showControls() {
        if (pageView == null) pageView = findViewById(ViewIds.pdfPageView);

        // Acts only when the page sits at translation 0. After 700 ms it restores the image to
        // full opacity, shrinks the overlay over 50 ms and slides the page out to the left.
        if (pageView.getTranslationX() == 0) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    imageView.setAlpha(1f);
                    ViewAnimator.scaleToZero(findViewById(ViewIds.pdfOverlayView), animationDuration / 4);
                    ViewAnimator.slideOut(pageView, ViewAnimator.DIRECTION_LEFT, animationDuration, true);
                }
            }, 700);
        }
    }





}
