/*
 * Shows a book in one of two modes, chosen in onCreate by what Book.prepare returns. A null result
 * loads the book's file into a PDFView with a bottom toolbar. A non-null key switches to a pager
 * layout, where a background task reads metadata.json from the book's directory, makes one page
 * file per entry of its "toc" array and builds a PdfPagerAdapter with the key and user;
 * onPostExecute then calls showPages to wire the ViewPager, top toolbar and seek bar. In PDF mode
 * the PDFView reports page moves to onPageChanged, which keeps its own seek bar and label in step.
 * One shared runnable hides whichever toolbars exist two seconds after setup.
 */
package com.bramelia.android.reader.Activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import model.Book;
import app.reader.ui.PdfPagerAdapter;
import app.resources.R;
import session.UserSession;
import app.util.AppUtils;
import app.util.FullscreenHelper;
import app.util.ViewAnimator;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadingPdfActivity extends AppCompatActivity implements OnPageChangeListener {

    /**
     * Both handlers post the same hideRunnable, so removing callbacks on one handler does not
     * cancel a post made on the other.
     */
    private final Handler topHideHandler = new Handler();
    private final Handler bottomHideHandler = new Handler();

    private SeekBar pageSeekBar,pagerSeekBar;
    private TextView pdfPageLabel,pagerLabel;
    public FullscreenHelper topControls;
    public FullscreenHelper bottomControls;

    /**
     * Slide duration in milliseconds for every toolbar panel and border animation in both modes.
     */
    private final int animDuration = 200;

    /**
     * Set by loadDocument to the file handed to the PDFView.
     */
    File documentFile;

    private AsyncTask loadTask;

    private String bookKey;
    public UserSession user;

    private Book documentInfo;

    public PDFView pdfView;
    /**
     * Set from pageFiles.size() in setupViewPager, which must run before initPageSeekBar reads it
     * for the pager label.
     */
    public Integer pageCount = 0;
    public Integer lastPage = 0;

    /**
     * Filled by the background task in toc order, so pager index i and seek bar progress i both
     * mean the i-th toc entry.
     */
    private final ArrayList<File> pageFiles = new ArrayList<>();

    /**
     * PDF pages fragment Adapter
     */
    private PdfPagerAdapter pagerAdapter;

    /**
     * View pager
     */
    private ViewPager viewPager;

    /**
     * The null checks matter because PDF mode builds only bottomControls and pager mode builds
     * only topControls, yet both post this runnable.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (topControls != null) {
                topControls.hide();
            }
            if (bottomControls != null) {
                bottomControls.hide();
            }
        }
    };
    /**
     * Used only in pager mode, from showPages, and needs documentInfo already decoded. It builds a
     * FullscreenHelper over the decor view with fullscreen and hide-navigation flags, applies
     * them, ties slide animations to its visibility changes and schedules the automatic hide.
     */
    private void initTopControls() {
        Toolbar toolbar = findViewById(R.id.topToolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setTitle(documentInfo.getTitle());
        toolbar.setSubtitle(documentInfo.getAuthor());

        topControls =
                new FullscreenHelper(
                        this,
                        getWindow().getDecorView(),
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        topControls.applyWindowFlags();

        final View topPanel = findViewById(R.id.topPanel);
        final View topBorder = findViewById(R.id.topBorder);

        if (AppUtils.hasNavigationBar(this)) {
            // With a navigation bar present, bottom padding of the bar's height keeps the
            // container's content out from under it.
            findViewById(R.id.topContainer).setPadding(0, 0, 0, AppUtils.getNavigationBarHeight(this));
            topBorder.getAlpha();
        }

        topControls.setVisibilityListener(new FullscreenHelper.VisibilityListener() {

            @Override
            public void onVisibilityChanged(boolean visible) {
                // The panel slides in and out along UP and the border along DOWN, each taking
                // animDuration milliseconds.
                if (visible) {
                    ViewAnimator.slideIn(topPanel, ViewAnimator.DIRECTION_UP, animDuration);
                    ViewAnimator.slideIn(topBorder, ViewAnimator.DIRECTION_DOWN, animDuration);
                } else {
                    ViewAnimator.slideOut(topPanel, ViewAnimator.DIRECTION_UP, animDuration, false);
                    ViewAnimator.slideOut(topBorder, ViewAnimator.DIRECTION_DOWN, animDuration, false);
                }
            }
        });

        //hide it after delay (2s) automatically
        topHideHandler.removeCallbacks(hideRunnable);
        // Because the runnable hides both control sets, this post also hides bottomControls
        // whenever that set exists.
        topHideHandler.postDelayed(hideRunnable, 2000);
    }

    /**
     * PDF-mode twin of initTopControls, driving the bottom panel and border instead; the PDF
     * view's click listener toggles the helper built here.
     */
    private void initBottomControls() {
        Toolbar toolbar = findViewById(R.id.bottomToolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setTitle(documentInfo.getTitle());
        toolbar.setSubtitle(documentInfo.getAuthor());
        bottomControls =
                new FullscreenHelper(
                        this,
                        getWindow().getDecorView(),
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        bottomControls.applyWindowFlags();

        final View bottomPanel = findViewById(R.id.bottomPanel);
        final View bottomBorder = findViewById(R.id.bottomBorder);

        if (AppUtils.hasNavigationBar(this)) {
            findViewById(R.id.bottomContainer).setPadding(0, 0, 0, AppUtils.getNavigationBarHeight(this));
            bottomBorder.getAlpha();
        }

        bottomControls.setVisibilityListener(new FullscreenHelper.VisibilityListener() {

            @Override
            public void onVisibilityChanged(boolean visible) {
                if (visible) {
                    ViewAnimator.slideIn(bottomPanel, ViewAnimator.DIRECTION_UP, animDuration);
                    ViewAnimator.slideIn(bottomBorder, ViewAnimator.DIRECTION_DOWN, animDuration);
                } else {
                    ViewAnimator.slideOut(bottomPanel, ViewAnimator.DIRECTION_UP, animDuration, false);
                    ViewAnimator.slideOut(bottomBorder, ViewAnimator.DIRECTION_DOWN, animDuration, false);
                }
            }
        });

        //hide it after delay (2s) automatically
        bottomHideHandler.removeCallbacks(hideRunnable);
        bottomHideHandler.postDelayed(hideRunnable, 2000);
    }

    /**
     * Page seekBar
     * when user use seekBar to show pages
     */
    private void initPageSeekBar() {
        // Progress is 0-based while the label is 1-based: progress 4 with pageCount 10 shows "5 /
        // 10".
        pagerLabel.setText(1+" / "+pageCount) ;
        pagerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Keeps the newest progress so the label set on release matches where the thumb
            // stopped.
            int lastProgress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                lastProgress = progress;
                System.out.println("PROGRESS of SEEKBAR TEST"+progress);


                pagerLabel.setText((progress+1) + " / " + pageCount);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The pager moves only when the user lets go, without smooth scrolling; during a
                // drag only the label changes.
                viewPager.setCurrentItem(pagerSeekBar.getProgress(),false);
                pagerAdapter.getFragment(viewPager.getCurrentItem());
                pagerLabel.setText((lastProgress+1) + " / " + pageCount);
            }
        });
    }

    private void setupViewPager(){
        pageCount = pageFiles.size();
        pagerSeekBar = findViewById(R.id.pagerSeekBar);
        pagerLabel = findViewById(R.id.pagerLabel);
        // The maximum is one less than the count, so progress maps straight to a pager index: 12
        // pages give the range 0 to 11.
        pagerSeekBar.setMax(pageCount - 1);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Keeps the seek bar on the page being scrolled. setProgress also fires
                // onProgressChanged, so the label follows swipes too, and the inequality check
                // skips redundant updates.
                if (position != pagerSeekBar.getProgress()){
                    pagerSeekBar.setProgress(position);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Deletes every file that fileList() reports in the app's private files directory, not only
     * files tied to this book.
     */
    private void deleteExtractedFiles(){
        for (String file : fileList()) {
            deleteFile(file);
        }
    }

    /**
     * Each call flips the current visibility.
     */
    public void toggleTopControls(){
        topControls.toggle();
    }

    /**
     * Called from the PDF view's click listener; bottomControls exists only in PDF mode.
     */
    public void toggleBottomControls(){
        bottomControls.toggle();
    }
    
    /**
     * Called by the PDF view with a page and a count. The pageCount parameter shadows the field,
     * so the labels here use the PDF's count. The listener is replaced on every call.
     */
    @Override
    public void onPageChanged(int currentPage, int pageCount) {
        // The views are looked up on every page change; in PDF mode this is where pageSeekBar and
        // pdfPageLabel first get assigned.
        pageSeekBar = findViewById(R.id.pageSeekBar);
        pdfPageLabel = findViewById(R.id.pdfPageLabel);

        pageSeekBar.setMax(pageCount - 1);
        // currentPage is 0-based: index 2 of an 8-page PDF shows "3 / 8".
        pdfPageLabel.setText(String.valueOf((currentPage+1)+" / "+pageCount));

        if (currentPage != pageSeekBar.getProgress()){
            pageSeekBar.setProgress(currentPage);
        }

        pageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Starts at the current page, so a touch released without moving the thumb jumps back
            // to the page already shown.
            int lastProgress = currentPage;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                lastProgress = progress;

                pdfPageLabel.setText((progress+1) + " / " + pageCount);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The PDF jumps only on release; while dragging, onProgressChanged updates the
                // label alone.
                pdfView.jumpTo(lastProgress);

                pdfPageLabel.setText((lastProgress+1) + " / " + pageCount);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reading_pdf);

        Bundle bundle = getIntent().getExtras();

        if(bundle != null) {
            // Both extras are JSON strings decoded with Gson. The user goes to Book.prepare and,
            // in pager mode, to the adapter.
            user = new Gson().fromJson(bundle.getString(ReaderActivity.USER_EXTRA), UserSession.class);

            documentInfo = new Gson().fromJson(bundle.getString(ReaderActivity.BOOK_EXTRA), Book.class);
            // prepare returning null selects PDF mode. A book key selects pager mode and is
            // passed on to the adapter.
            bookKey = documentInfo.prepare(this, user);
            if(bookKey == null){
                // pdfView must be found before loadDocument, which attaches its click listener and
                // starts the load on it.
                pdfView = findViewById(R.id.pdfView);

                initBottomControls();
                // In this mode getFile is the PDF itself; in pager mode the same call names a
                // directory holding metadata.json and the page files.
                loadDocument(documentInfo.getFile().getAbsoluteFile());
            }

            // bookKey is not changed between the two checks, so exactly one branch runs.
            if(bookKey != null){
                // The layout is swapped before the task starts, so the task's findViewById looks
                // up viewPager in the pager layout.
                setContentView(R.layout.activity_reading_pdf_pager);
                loadTask = new AsyncTask<String, Integer, String>() {
                    @Override
                    protected String doInBackground(String[] urls) {
                        // Stays null on success; otherwise it carries the exception message to
                        // onPostExecute.
                        String err = null;
                        try{
                            String metadata = AppUtils.readFile(new File(documentInfo.getFile().getAbsoluteFile(), "metadata.json"));
                            JSONArray jsonArray = null;
                            try {
                                // Only the "toc" array is read, and each of its strings is taken
                                // as a page file name relative to the book directory.
                                jsonArray = (new JSONObject(metadata)).getJSONArray("toc");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            for (int i = 0; i < jsonArray.length(); i++){
                                try {
                                    pageFiles.add(new File(documentInfo.getFile().getAbsoluteFile(), jsonArray.getString(i)));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Runs after the page list is built and before the adapter is created.
                            deleteExtractedFiles();

                            viewPager = findViewById(R.id.viewPager);
                            pagerAdapter =
                                    new PdfPagerAdapter(
                                            getSupportFragmentManager(),
                                            pageFiles,
                                            ReadingPdfActivity.this,
                                            bookKey,
                                            user);
                        }catch (Exception e) {
                            // Any failure in reading, parsing or setup is reported to Crashlytics,
                            // and its message becomes the task's result.
                            FirebaseCrashlytics.getInstance().recordException(e);
                            e.printStackTrace();
                            err = e.getMessage();
                        }

                        return err;
                    }

                    @Override
                    protected void onPostExecute(String error) {

                        // A non-null message is shown and the activity closes. Null means
                        // pageFiles, viewPager and pagerAdapter are ready, and showPages runs on
                        // the main thread.
                        if (error != null) {
                            Toast.makeText(ReadingPdfActivity.this, error,
                                    Toast.LENGTH_LONG).show();
                            finish();
                        } else {
                            showPages();
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
        else{
            // Without extras there is no user or book to open, so the activity ends at once.
            Toast.makeText(this, "Error 001: Bundle is empty", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    public void loadDocument(File file){
        documentFile = file;

        // Tapping the document toggles the bottom toolbar built by initBottomControls.
        pdfView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBottomControls();
            }
        });

        // The progress bar stays visible until the load callback fires.
        pdfView.fromFile(documentFile)
                .defaultPage(0)
                .onPageChange(this)
                .swipeHorizontal(true)
                .onLoad(new OnLoadCompleteListener() {
                    // Only hides the progress bar; the page count for the seek bar arrives through
                    // onPageChanged.
                    @Override
                    public void loadComplete(int nbPages) {
                        findViewById(R.id.progressBar).setVisibility(View.GONE);
                    }
                })
                .pageSnap(true)
                .pageFling(true)
                .enableAnnotationRendering(true)
                .spacing(10)
                .pageFitPolicy(FitPolicy.BOTH)
                .load();
    }
    
    /**
     * Order matters: setupViewPager looks up pagerSeekBar and pagerLabel, which initPageSeekBar
     * then uses.
     */
    public void showPages() {
        // Called only from onPostExecute, after the background task has assigned viewPager and
        // pagerAdapter.
        viewPager.setAdapter(pagerAdapter);
        initTopControls();
        setupViewPager();
        initPageSeekBar();
    }

}
