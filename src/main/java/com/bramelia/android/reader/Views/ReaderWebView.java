/*
 * Shows book chapters in a WebView in one of three modes picked by setup: mode 0 lays a chapter
 * out as CSS columns one view wide and pages through them by horizontal scrolling, mode 1 places
 * one or two chapter files side by side in iframes of a generated page, and mode 2 loads a file by
 * its path with zoom enabled. The caller's client must be set before any page starts loading,
 * because the inner client forwards to it. After that the caller runs setup, which resets the view
 * and stores the key, salt and font settings, and then loadChapter. When a key is set, the load
 * methods pass files through BookFileUtils off the main thread and then load on the main thread,
 * and the inner client serves intercepted requests from app-private files and injects styles and
 * scripts when a page finishes. Page script reports back through JsInterface, which forwards to
 * the PageListener, and the paging methods treat progress as scroll offset divided by the total
 * horizontal scroll range.
 */
package com.bramelia.android.reader.Views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.view.VelocityTrackerCompat;

import com.bramelia.android.reader.Models.FontSettings;

import app.util.AppUtils;

import app.resources.BoolRes;
import app.resources.Dimens;
import app.resources.MenuRes;
import app.resources.ViewIds;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import crypto.BookFileUtils;

public class ReaderWebView extends WebView {

    /**
     * Receives progress, highlight, link, image and bookmark events. It is used without a null
     * check in the animation listeners, goToPage and JsInterface, so it must be set before paging
     * or page scripts run.
     */
    private PageListener pagesInterface;
    /**
     * Layout mode stored by setup. 0 selects column paging with custom touch handling, 1 the
     * generated iframe page, and 2 a load by file path. loadChapter, onPageFinished, the selection
     * menu and onTouchEvent all branch on it.
     */
    private int mode = 0;
    /**
     * Tracks the speed of a one-finger drag in mode 0. It is obtained on the first ACTION_DOWN and
     * cleared on later ones, so one instance is reused.
     */
    private VelocityTracker velocityTracker;
    /**
     * Where the current drag began. touchStartY is also written into every move event so the
     * tracked motion stays horizontal.
     */
    private float touchStartX, touchStartY;
    /**
     * The selection menu now shown, kept so a single tap or finishActionMode can close it.
     * onDestroyActionMode sets it back to null.
     */
    private ActionMode actionMode;
    /**
     * Font, spacing, alignment and theme values. setup assigns them only in mode 0, and only the
     * mode 0 branch of onPageFinished reads them.
     */
    private FontSettings readerSettings;
    /**
     * When true, the mode 0 page script sets scrollLeft to 999999, so a newly laid-out chapter
     * opens scrolled as far right as it goes, on its last column.
     */
    private boolean loadEnd;
    /**
     * Set to true half a second after a mode 1 or 2 page finishes, or when page script calls
     * JSInterface.onPageFinished. Nothing in this class sets it back to false.
     */
    private boolean pageLoaded = false;
    /**
     * Caller-supplied client that the installed inner client forwards navigation, page-start and
     * page-finish events to.
     */
    private WebViewClient manualClient;
    /**
     * Task of the last fixed or spread load, kept so reset can cancel it; loadDecryptedFile runs
     * on its own executor instead.
     */
    private AsyncTask loadTask;
    /**
     * When non-null, chapter files go through BookFileUtils before loading and resource requests
     * are answered from app-private files. When null, files load unchanged.
     */
    private String encryptionKey;
    private String encryptionSalt;
    /**
     * When true, the selection menu hides Share even when text copy is allowed.
     */
    private boolean lockdown;
    /**
     * Picks the CSS direction, rtl or ltr, written into the mode 0 stylesheet.
     */
    private boolean rtl = false;

    public ReaderWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Installs the inner WebViewClient and the gesture detector. Settings, key and mode wait for
     * setup.
     */
    public ReaderWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // This inner client stays in place for the life of the view. Callers add their own
        // handling through setWebViewClientManual rather than replacing it.
        setWebViewClient(new WebViewClient() {

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {


                // With a key set, each request is answered from the app's private files by its
                // last path segment only, so folders in the URL are ignored. Any failure, such as
                // a missing file, falls through to the default loading.
                if (encryptionKey != null)
                    try {
                        return loadFile(request.getUrl().getLastPathSegment());
                    } catch (Exception e) {
                        // continue
                    }

                return super.shouldInterceptRequest(view, request);


            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

                return super.shouldInterceptRequest(view, url);
            }

            // Builds a response from a file opened with openFileInput. It throws
            // FileNotFoundException when no such private file exists, and the caller above catches
            // that.
            private WebResourceResponse loadFile(String fileName) throws FileNotFoundException {

                try {
                    // Path segments arrive percent-encoded, so "my%20page.html" has to become "my
                    // page.html" before it can name a file. UTF-8 is a standard charset, so the
                    // catch does not run.
                    fileName = URLDecoder.decode(fileName, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // impossible
                }

                String mime;

                // The type is chosen by a substring anywhere in the name, checked in this order.
                // "cover.jpg" gives image/jpeg, and a name with none of the substrings, such as
                // "ch1.xhtml", is served as text/html.
                if (fileName.contains("jpg") || fileName.contains("jpeg")) mime = "image/jpeg";
                else if (fileName.contains("png")) mime = "image/png";
                else if (fileName.contains("css")) mime = "text/css";
                else mime = "text/html";

                // The WebView reads the stream, and UTF-8 is declared as the encoding for every
                // type.
                return new WebResourceResponse(mime, "UTF-8", getContext().openFileInput(fileName));

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String href) {
                // Link navigation decisions are left to the caller's client.
                return manualClient.shouldOverrideUrlLoading(view, href);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                manualClient.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {


                // reset loads about:blank, and that page must not get the reader styles or reach
                // the caller's page-finished handling.
                if (url.contains("about:blank")) return;

                // Modes 1 and 2 skip the column stylesheet, and their page-finished signal reaches
                // the caller after a fixed 500 ms delay.
                if (mode == 1 || mode == 2) {
                    // In mode 2 the page also gets a link click handler and the highlighter
                    // script. Its script then calls JSInterface.onPageFinished after another 500
                    // ms, so in this mode both the script and the delayed runnable below report
                    // completion.
                    if (mode == 2) {
                        Log.d("ReaderWebView", "onPageFinished: applying js");
                        runJavascript("document.onclick = function (e) { e = e ||  window.event; var element = e.target || e.srcElement; if (element.tagName != 'A') element=element.parentNode; if (element.tagName == 'A') {window.JSInterface.onLinkClick(element.href);} return false;};" +
                                "var script = document.createElement('script');script.type ='text/javascript';script.src = 'file:///android_asset/TextHighlighter.js';document.body.appendChild(script);" +
                                "setTimeout(function(){ window.JSInterface.onPageFinished(); }, 500);");
                    }

                    // The delay lets the page settle before pageLoaded is set and the view
                    // redrawn. The Handler binds to the thread this callback runs on, the main
                    // thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pageLoaded = true;
                            manualClient.onPageFinished(view, url);
                            invalidate();
                        }
                    }, 500);


                    return;
                }

                // Sizes are converted from device pixels to CSS pixels by dividing by density. A
                // 1080 px wide view at density 3 gives a column width of 360, and in landscape a
                // 2160 px view gives 720, halved to 360, so two columns share the screen.
                float margin = (getResources().getDimension(Dimens.readerPageMargin)) / getContext().getResources().getDisplayMetrics().density;
                float width = (getMeasuredWidth() / getContext().getResources().getDisplayMetrics().density) / ((getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) ? 2 : 1);
                // Images are capped at 10 less than this height so a picture fits inside one
                // column.
                float height = (getMeasuredHeight() / getContext().getResources().getDisplayMetrics().density);

                String direction = rtl ? "rtl" : "ltr";

                // Prints the computed sizes and style strings to standard output.
                System.out.println("" + "\n Margin              :" + margin
                        + "\n Width               :" + width
                        + "\n Hight               :" + height
                        + "\n getAlignJS          :" + readerSettings.getAlignCss()
                        + "\n getSpaceJS()        :" + readerSettings.getSpaceCss()
                        + "\n getFaceJS()         :" + readerSettings.getFaceCss()
                        + "\n getThemeFontJS()    :" + readerSettings.getThemeFontJs(getContext())
                        + "\n getBackgroundJS     :" + readerSettings.getThemeColorHex(getContext())
                        + "\n align == justify    :" + (readerSettings.align == FontSettings.ALIGN_JUSTIFIED)
                        + "");
                // The stylesheet forces the reader alignment, line spacing, font, colours and
                // direction on every element, and centres headings when text is justified. It
                // fixes the html element to the page height, with column width equal to the page
                // width and no gap, so content flows sideways into columns exactly one page wide
                // that scrolling can step through.
                String script = "var css = '" +
                        "img , image, svg  { max-height:" + (height - 10) + "px !important;}" +
                        "          * {max-width:100% !important; " +
                        "text-align: " + readerSettings.getAlignCss() + " !important ; " +
                        "line-height:" + readerSettings.getSpaceCss() + "" +
                        "                   !important;  ; " +
                        "font-family:" + readerSettings.getFaceCss() + " !important;" +
                        "color:" + readerSettings.getThemeFontJs(getContext()) + "; " +
                        "direction: " + direction + ";" +
                        "                  !important; background-color:" + readerSettings.getThemeColorHex(getContext()) + " !important; }" + (readerSettings.align == FontSettings.ALIGN_JUSTIFIED ? " h1,h2,h3,h4,h5,h6 { text-align: center !important;}" : "") + "" +
                        "          html { margin:0px !important; padding: 0px !important; height: " + height + "px;  width: " + width + "px; " +
                        "                   -webkit-column-gap: 0px; -webkit-column-width: " + width + "px;}" +
                        "          body { font-size:100% ; margin:0px !important; padding: 0px !important; margin-left: " + margin + "px !important;  margin-right: " + margin + "px !important; }" +
                        "';\n" +
                        "var style = document.createElement('style');" +
                        "style.appendChild(document.createTextNode(css));" +
                        "document.documentElement.appendChild(style);" +
                        "document.onclick = function (e) {" +
                        "   e = e ||  window.event;" +
                        "   var element = e.target || e.srcElement;" +
                        "   if (element.tagName != 'A')" +
                        "     element=element.parentNode;" +
                        "   if (element.tagName == 'A') {" +
                        "    window.JSInterface.onLinkClick(element.href);" +
                        "  }" +
                        "   element=document.elementFromPoint(e.x, e.y);" +
                        "  if(element.tagName=='IMG' || element.tagName=='img' ){" +
                        "    window.JSInterface.showImage(element.src);" +
                        "  }" +
                        "  if(element.tagName=='image' || element.tagName=='IMAGE'){" +
                        "    window.JSInterface.showImage(element.getAttribute('xlink:href'));" +
                        "  }" +
                        "  return false;};" + (loadEnd ? "document.body.scrollLeft = 999999;" : "") +
                        "var script = document.createElement('script');script.type ='text/javascript';script.src = 'file:///android_asset/TextHighlighter.js';document.body.appendChild(script);setTimeout(function(){ window.JSInterface.onPageFinished(); }, 500);";

                // The script also installs a click handler that reports links through onLinkClick
                // and images through showImage (an IMG src or an SVG image xlink:href). It then
                // loads TextHighlighter.js from the assets and calls JSInterface.onPageFinished
                // after 500 ms, which marks the page loaded and sends the first progress to the
                // listener.
                runJavascript(script);
            }
        });


        // The detector sees each event after onTouchEvent's own handling. When it returns true,
        // the WebView's default touch handling is skipped for that event.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                // A tap anywhere closes an open selection menu, then falls back to default tap
                // handling.
                if (actionMode != null)
                    actionMode.finish();

                return super.onSingleTapUp(motionEvent);
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings are consumed in mode 0 so the WebView does not fling-scroll across
                // columns, since paging there is done by the snap animations. In other modes
                // flings reach the WebView.
                return mode == 0;
            }

            @Override
            public boolean onDoubleTap(MotionEvent motionEvent) {
                // Double taps and the events inside them are consumed in every mode, so they never
                // reach the WebView's own handling, such as double-tap zoom.
                return true;
            }

            @Override
            public boolean onDoubleTapEvent(MotionEvent motionEvent) {
                return true;
            }
        });
    }

    /**
     * Lets callers close the selection menu; does nothing when none is open.
     */
    public void finishActionMode() {
        if (actionMode != null)
            actionMode.finish();
    }

    /**
     * Menu callback used for every text selection in place of the one the WebView supplies. Each
     * action runs script in the page, and the page sends selected text back through JsInterface.
     */
    public class ActionCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            mode.getMenuInflater().inflate(MenuRes.textSelectionMenu, menu);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {


            // Share is hidden under lockdown or when the resource flag disables copying. Copy is
            // hidden only by the flag.
            if (lockdown || getResources().getBoolean(BoolRes.disableTextCopy))
                menu.findItem(ViewIds.actionShare).setVisible(false);

            if (getResources().getBoolean(BoolRes.disableTextCopy))
                menu.findItem(ViewIds.actionCopy).setVisible(false);

            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            // In mode 1 the selection may sit in either iframe, so the action runs in both frames'
            // windows. The else belongs only to the second check, so other modes run it once in
            // the top-level document.
            if (item.getItemId() == ViewIds.actionHighlight) {
                if (ReaderWebView.this.mode == 1)
                    runJavascript("document.getElementById('frame1').contentWindow.highlight();");
                if (ReaderWebView.this.mode == 1)
                    runJavascript("document.getElementById('frame2').contentWindow.highlight();");
                else runJavascript("highlight();");

                mode.finish();
                return true;
            }

            // Copy ends in onTextCopy, which puts only the first line on the clipboard. In mode 1
            // a frame with an empty selection sends nothing.
            if (item.getItemId() == ViewIds.actionCopy) {
                if (ReaderWebView.this.mode == 1)
                    runJavascript("var text = document.getElementById('frame1').contentWindow.document.getSelection().toString(); if (text) window.JSInterface.onTextCopy(text);");
                if (ReaderWebView.this.mode == 1)
                    runJavascript("var text = document.getElementById('frame2').contentWindow.document.getSelection().toString(); if (text) window.JSInterface.onTextCopy(text);");
                else runJavascript("window.JSInterface.onTextCopy(document.getSelection().toString());");

                mode.finish();
                return true;
            }

            // Share uses the same frame logic and ends in onTextShare, which sends only the first
            // line.
            if (item.getItemId() == ViewIds.actionShare) {
                if (ReaderWebView.this.mode == 1)
                    runJavascript("var text = document.getElementById('frame1').contentWindow.document.getSelection().toString(); if (text) window.JSInterface.onTextShare(text);");
                if (ReaderWebView.this.mode == 1)
                    runJavascript("var text = document.getElementById('frame2').contentWindow.document.getSelection().toString(); if (text) window.JSInterface.onTextShare(text);");
                else runJavascript("window.JSInterface.onTextShare(document.getSelection().toString());");

                mode.finish();
                return true;
            }

            // Unknown items are left to default handling.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clears the page selection once the menu closes, then forgets the menu so a later tap
            // does not try to finish it again.
            if (ReaderWebView.this.mode == 1)
                runJavascript("document.getElementById('frame1').contentWindow.document.getSelection().empty();document.getElementById('frame2').contentWindow.document.getSelection().empty();");
            else runJavascript("window.getSelection().empty();");

            actionMode = null;
        }
    }

    /**
     * The callback argument is ignored: the menu is always started through the parent with
     * ActionCallback. When the view has no parent, null is returned and no menu appears.
     */
    @Override
    public ActionMode startActionMode(ActionMode.Callback callback) {
        ViewParent parent = getParent();
        if (parent == null) {
            return null;
        }
        actionMode = parent.startActionModeForChild(ReaderWebView.this, new ActionCallback());
        return actionMode;
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        // Typed requests, such as a floating toolbar, take the same path and drop the type.
        return startActionMode(callback);
    }

    /**
     * Stops any load and shows about:blank, which onPageFinished ignores. It then clears history,
     * cache and view state and cancels the pending task, so its onPostExecute does not load a
     * stale chapter afterwards.
     */
    public void reset() {
        stopLoading();
        loadUrl("about:blank");
        clearHistory();
        clearAnimation();
        clearCache(true);
        clearDisappearingChildren();
        clearSslPreferences();
        clearFocus();
        clearMatches();
        clearFormData();
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

    public boolean isPageLoaded() {
        return pageLoaded;
    }

    /**
     * Must be set before the chapter finishes loading, because its value is read when the mode 0
     * stylesheet script is built.
     */
    public void setLoadEnd(boolean loadEnd) {
        this.loadEnd = loadEnd;
    }

    public void setLockdown(boolean lockdown) {
        this.lockdown = lockdown;
    }

    /**
     * Dispatches on mode. secondFile is used only in mode 1 and may be null there. offset is a
     * delay in milliseconds before the page load, applied in modes 1 and 2.
     */
    public void loadChapter(File file, File secondFile, int offset) {
        System.out.println("Thesis ReaderWebView Load chapter file");

        if (mode == 1)
            loadFixedChapter(file, secondFile, offset);
        else if (mode == 2)
            loadSpreadChapter(file, offset);
        else loadDecryptedFile(file, offset);
    }

    /**
     * File processing and page building run on the AsyncTask thread pool. Failures come back as a
     * string starting with "error", which onPostExecute on the main thread tells apart from the
     * generated page.
     */
    public void loadFixedChapter(final File file, final File secondFile, final int offset) {

        System.out.println("Thesis ReaderWebView Load chapter Fixed");

        final Context context = getContext();

        loadTask = new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String[] strings) {
                try {

                    // Both files are processed before the page that points at them is built and
                    // loaded.
                    if (encryptionKey != null) {
                        BookFileUtils.decryptFile(context, file, encryptionKey, encryptionSalt);
                        if (secondFile != null)
                            BookFileUtils.decryptFile(context, secondFile, encryptionKey, encryptionSalt);
                    }

                    String fileData = generateFixedHtml(file, secondFile);

                    return fileData != null ? fileData : "error: ";
                } catch (Exception e) {

                    e.printStackTrace();

                    // The message travels inside the result string, since doInBackground returns
                    // only a String.
                    return "error: " + e.getMessage();
                }
            }

            @Override
            protected void onPostExecute(final String data) {
                // An error string is shown as a plain page. Otherwise the load waits offset
                // milliseconds, and the chapter's folder is used as base URL, giving the page a
                // file origin.
                if (data.startsWith("error")) {
                    loadData("Error : " + data, "text/html", "utf-8");
                } else {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadDataWithBaseURL("file:///" + file.getParentFile().getPath(), data, "text/html", "utf-8", null);
                        }
                    }, offset);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Results are discarded; replies from page script come through JsInterface instead.
     */
    public void runJavascript(final String script) {
        evaluateJavascript(script, null);
    }

    /**
     * Unlike the fixed load, success returns null and any non-null result is an error message, so
     * the check in onPostExecute is reversed. The file is then loaded by its own path.
     */
    public void loadSpreadChapter(final File file, final int offset){
        final Context context = getContext();

        loadTask = new AsyncTask<String, Integer, String>() {
            @Override
            protected String doInBackground(String[] strings) {
                try {

                    if (encryptionKey != null) {
                        BookFileUtils.decryptSpreadFile(context, file, encryptionKey, encryptionSalt);
                    }

                    return null;
                } catch (Exception e) {

                    e.printStackTrace();

                    return "error: " + e.getMessage();
                }
            }

            @Override
            protected void onPostExecute(final String data) {
                if (data != null) {
                    loadData("Error : " + data, "text/html", "utf-8");
                } else {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadUrl("file:///" + file.getPath());
                        }
                    }, offset);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Must be called before any page starts loading, including the about:blank page that setup's
     * reset loads, because the inner client calls this one without checking it.
     */
    public void setWebViewClientManual(WebViewClient client) {
        manualClient = client;
    }

    /**
     * Created in the constructor and consulted for every touch event.
     */
    private GestureDetector gestureDetector;

    /**
     * Only mode 0 gets custom drag handling; in other modes events pass to the detector and then
     * the WebView.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (mode == 0) {
            // Multi-touch events skip both the paging logic and the WebView, going only to the
            // detector.
            if (event.getPointerCount() > 1) {
                return gestureDetector.onTouchEvent(event);
            }

            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                if (velocityTracker == null)
                    velocityTracker = VelocityTracker.obtain();
                else velocityTracker.clear();

                velocityTracker.addMovement(event);

                touchStartX = event.getX();
                touchStartY = event.getY();

            } else if (event.getAction() == MotionEvent.ACTION_CANCEL ||
                    event.getAction() == MotionEvent.ACTION_MOVE) {

                // keep the vertical position fixed so only horizontal movement is tracked
                event = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                        event.getAction(), event.getX(), touchStartY, event.getMetaState());
                // The unit 1 gives velocity in pixels per millisecond, the unit calculateDuration
                // expects.
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(1);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {

                // The up event itself is not added to the tracker, so this is the velocity as of
                // the last move.
                final float vx = VelocityTrackerCompat.getXVelocity(velocityTracker, event.getPointerId(event.getActionIndex()));

                float absVX = Math.abs(vx);

                float dx = Math.abs(touchStartX - event.getX());

                // A drag longer than swipeMinDistance turns the page in its direction, at a speed
                // set by the release velocity. A shorter drag calls the opposite method with
                // velocity 1, which snaps back to the start page. With 1080 px pages, a short
                // leftward drag from 1080 to 1150 returns to 1080, and a short rightward one to
                // 1000 returns to 1080.
                if (touchStartX > event.getX()) {
                    if (dx > getResources().getDimension(Dimens.swipeMinDistance))
                        swipeLeft(absVX);
                    else swipeRight(1);
                } else if (touchStartX <= event.getX()) {
                    if (dx > getResources().getDimension(Dimens.swipeMinDistance))
                        swipeRight(absVX);
                    else swipeLeft(1);
                }
            }
        }

        // Move events reach the detector and the WebView with Y pinned, so the page can only
        // scroll sideways under the finger.
        return (gestureDetector.onTouchEvent(event) || super.onTouchEvent(event));
    }

    /**
     * Animates scrollX to the next page boundary right of the offset, width times (scrollX / width
     * + 1), for example 2160 for scrollX 1500 and width 1080. When the offset is already on a
     * boundary, nothing moves and the listener is not called.
     */
    private void swipeLeft(float vx) {

        System.out.println("ReaderWebView Swipe left");

        if (getScrollX() % getMeasuredWidth() == 0)
            return;

        ObjectAnimator animator = ObjectAnimator.ofInt(ReaderWebView.this, "scrollX", getScrollX(),
                getScrollX() + Math.abs(getMeasuredWidth() * (getScrollX() / getMeasuredWidth() + 1) - getScrollX()));
        animator.setDuration(calculateDuration(vx));
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

                System.out.println("on Animated end II");

                // The listener gets the new progress only when the animation ends, once scrollX
                // sits on the boundary.
                pagesInterface.onPagePositionChanged(getCurrentProgress(),
                        getNextProgress());
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    /**
     * Animates back to the boundary at or left of the offset, width times (scrollX / width), for
     * example 1080 for scrollX 1500. It also does nothing when already aligned.
     */
    private void swipeRight(float vx) {

        System.out.println("ReaderWebView Swipe Right");

        if (getScrollX() % getMeasuredWidth() == 0)
            return;

        ObjectAnimator animator = ObjectAnimator.ofInt(ReaderWebView.this, "scrollX", getScrollX(),
                getScrollX() - Math.abs(getMeasuredWidth() * (getScrollX() / getMeasuredWidth()) - getScrollX()));
        animator.setDuration(calculateDuration(vx));
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

                System.out.println("On animation end");

                pagesInterface.onPagePositionChanged(getCurrentProgress(),
                        getNextProgress());
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    /**
     * Turns a velocity in px/ms into a duration in ms clamped to 50..400. 5 gives 200, 2 gives 500
     * clamped to 400, and 40 gives 25 raised to 50. The snap call with velocity 1 gives 400. A
     * velocity of 0 gives float infinity, which casts to Integer.MAX_VALUE and is clamped to 400.
     */
    private int calculateDuration(float vx) {

        int duration = (int) (1000 / vx);

        if (duration > 400)
            duration = 400;

        if (duration < 50)
            duration = 50;

        return duration;
    }

    /**
     * Prepares the view for one mode and book. The mode is stored first, and reset runs before the
     * new key, salt and direction are stored. Font settings are kept only in mode 0.
     */
    public void setup(int jsmode, String key, String salt, FontSettings fontSettings, boolean rtlMode) {
        mode = jsmode;

        reset();

        encryptionKey = key;
        encryptionSalt = salt;

        rtl = rtlMode;

        WebSettings webSettings = getSettings();

        webSettings.setDisplayZoomControls(false);


        // JavaScript is needed in every mode for the injected styles, click handlers and
        // highlighter. Caching is off, so each load reads the files as they are now.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        setFocusableInTouchMode(true);
        setFocusable(true);
        setHapticFeedbackEnabled(true);

        setClickable(true);

        // Modes 1 and 2 allow zoom and let page viewport tags size the content. File URLs may read
        // other files, so the generated page's iframes and asset scripts load from file paths.
        if (jsmode == 1 || jsmode == 2) {
            webSettings.setBuiltInZoomControls(true);
            webSettings.setSupportZoom(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setAllowContentAccess(true);
            webSettings.setAllowFileAccess(true);

            webSettings.setAllowFileAccessFromFileURLs(true);
            webSettings.setAllowUniversalAccessFromFileURLs(false);

            webSettings.setMediaPlaybackRequiresUserGesture(false);


        } else {

            // Mode 0 turns zoom off so the column width stays equal to the view width that the
            // paging arithmetic divides by.
            getSettings().setBuiltInZoomControls(false);
            getSettings().setSupportZoom(false);

            getSettings().setAllowContentAccess(true);
            getSettings().setAllowFileAccess(true);

            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);

            readerSettings = fontSettings;

            // Text size is a percentage taken from the font settings. The initial scale of 100
            // times density, for example 300 at density 3, matches the density division used for
            // the stylesheet sizes.
            getSettings().setTextZoom(readerSettings.size);

            setInitialScale((int) (100f * getResources().getDisplayMetrics().density));

            // Exposes the bridge to page script as window.JSInterface, the name every injected
            // script calls.
            addJavascriptInterface(new JsInterface(), "JSInterface");
        }
    }

    /**
     * Processes the file on a new single-thread executor, then loads it on the main thread through
     * a Handler. When processing throws, the stack trace is printed and the file is still loaded.
     */
    private void loadDecryptedFile(final File file, final int offset) {

        final Context context = getContext();

        ExecutorService executor = Executors.newSingleThreadExecutor();

        final Handler handler = new Handler(Looper.getMainLooper());

        executor.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    if (encryptionKey != null)
                        BookFileUtils.decryptFile(context, file, encryptionKey, encryptionSalt);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        loadUrl("file:///" + file.getPath());
                    }
                });
            }
        });
    }

    /**
     * Builds the mode 1 page: a container holding frame1 and, when secondFile is given, frame2
     * side by side, each starting at zero size and pointing at its file by absolute path. On load,
     * each frame is sized from its own viewport meta width and height, else from its content size,
     * else from the screen. Widths add up in containerWidth, and with two frames the parents are
     * adjusted only after the second onload, counted by count.
     */
    private String generateFixedHtml(File file, File secondFile) {

        System.out.println("GenerateFixedHTML");

        // The screen ratio is written into the script as a number, both as scale and as its
        // reciprocal. resize compares containerWidth times scale with the content height: width
        // 1200 at scale 1.6 gives 1920, and content 1600 high gets 160 px above and below. When
        // the content is taller, the halved difference times 1/scale is added left and right
        // instead.
        float scale = AppUtils.getScreenRatio(getContext());

        // Each frame gets a click handler that passes lowercase "a" links to onLinkClick and a
        // style capping image height. frame1 loads TextHighlighter.js and frame2
        // TextHighlighterSpread.js, and bookmark() and bookmarkSpread() return the text of frame1
        // and frame2.
        return "<html style='margin:0px; padding:0px; border:0px solid yellow;'>\n" +
                "<head> <meta name='viewport' content='width=0 , height=0 , minimum-scale=0.1' /></head>\n" +
                "<body  bgcolor='#000000' style='margin:0px; padding:0px; border:0px solid blue; overflow:hidden;'>\n" +
                "<div id='container' style='margin:0px; padding:0px; border:0px solid red;' >\n" +
                "        <iframe onload='fitIframe1(this)' id='frame1' style='background-color: white; margin:0px; padding:0px; border:0px solid white; margin-right:-2px;' width='0px' height='0px' marginheight='0px' marginwidth='0px'  src='file:///" + file.getPath() + "'  frameborder='0' scrolling='no'></iframe>\n" +
                (secondFile != null ? "<iframe onload='fitIframe2(this)' id='frame2' style='background-color: white;margin:0px; padding:0px; border:0px solid white; margin-left:-2px;' width='0px' height='0px' marginheight='0px' marginwidth='0px'  src='file:///" + secondFile.getPath() + "'  frameborder='0' scrolling='no'></iframe>\n" : "") +
                "    </div>\n" +
                "</body>\n" +
                "</html>\n" +
                "<script>\n" +
                "    var container= document.getElementById('container');\n" +
                "    var containerWidth=0;\n" +
                "    var containerHeight=0;\n" +
                "    var count=0;\n" +
                "\n" +
                "    function refreshViewport(width) {\n" +
                "        var viewportmeta = document.querySelector('meta[name=\"viewport\"]');\n" +
                "        viewportmeta.content = viewportmeta.content.replace(/width=[^,]+/, 'width=' + containerWidth);\n" +
                "    }\n" +
                "\n" +
                "    function getViewPort(doc) {\n" +
                "        var x = doc.getElementsByTagName('meta');\n" +
                "        var width=0;\n" +
                "        var height=0;\n" +
                "        for (var i = 0; i < x.length; i++) {\n" +
                "            if(x[i].name=='viewport'){\n" +
                "                var contentString= x[i].content;\n" +
                "                contentString=contentString.replace(' ',',');\n" +
                "                var contents=contentString.split(',');\n" +
                "                for(var c = 0; c < contents.length; c++){\n" +
                "                    var content= contents[c].split('=');\n" +
                "                    var atrr= {tag:content[0], value:content[1]};\n" +
                "                    if(atrr.tag=='width')\n" +
                "                        try{  width=parseInt(atrr.value);  } catch (e){}\n" +
                "                    if(atrr.tag=='height')\n" +
                "                        try{  height=parseInt(atrr.value);  } catch (e){}\n" +
                "                }\n" +
                "            }\n" +
                "        }\n" +
                "        return {width: (isNaN(width)? 0:width) , height:(isNaN(height)? 0:height)};\n" +
                "    }\n" +
                "    function fitIframe(iframe) {\n" +
                "        frameViewport=getViewPort(iframe.contentWindow.document);\n" +
                "        var newheight=frameViewport.height;\n" +
                "        var newwidth=frameViewport.width;\n" +
                "        if(newheight==0||newwidth==0){\n" +
                "            newheight=Math.max(iframe.contentWindow.document.body.scrollHeight,iframe.contentWindow.document.body.offsetHeight, frameViewport.height);\n" +
                "            newwidth =Math.max( iframe.contentWindow.document.body.scrollWidth,\n" +
                "                                iframe.contentWindow.document.body.offsetWidth, iframe.contentWindow.document.documentElement.clientWidth,\n" +
                "                                iframe.contentWindow.document.documentElement.scrollWidth, iframe.contentWindow.document.documentElement.offsetWidth\n" +
                "                                , frameViewport.width );        }\n" +
                "        if(newwidth==0||newheight==0){" +
                "           newwidth=screen.width;" +
                "           newheight=screen.height;" +
                "        } " +
                "        containerWidth=containerWidth+newwidth;\n" +
                "        containerHeight=newheight;\n" +
                "        iframe.width= (newwidth) + 'px';\n" +
                "        iframe.height= (newheight) + 'px';\n" +
                "        if(document.getElementById('frame2')!=null){\n" +
                "            count++;\n" +
                "            if(count>1) adjustParents(containerWidth,containerHeight);\n" +
                "        }\n" +
                "        else\n" +
                "            adjustParents(containerWidth,containerHeight);\n" +
                "        iframe.contentWindow.document.onclick = function (e) {var element = e.target ; if (element.tagName != 'a') element=element.parentNode; if (element.tagName != 'a') element=element.parentNode; if (element.tagName == 'a') {window.JSInterface.onLinkClick(element.href);  return false; } return true; };\n" +
                "        var css = 'image, img, svg { max-height:100% !important}';" +
                "        var style = iframe.contentWindow.document.createElement('style');" +
                "        style.appendChild(iframe.contentWindow.document.createTextNode(css)); iframe.contentWindow.document.documentElement.appendChild(style);" +
                "        }\n" +
                "    function fitIframe1(iframe) {" +
                "        fitIframe(iframe);" +
                "       var script = document.createElement('script'); " +
                "script.type ='text/javascript';script.src = 'file:///android_asset/TextHighlighter.js';" +
                "       iframe.contentWindow.document.body.appendChild(script);" +
                "     }" +
                "    function fitIframe2(iframe) {" +
                "        fitIframe(iframe);" +
                "       var script = document.createElement('script'); " +
                "script.type ='text/javascript';script.src = 'file:///android_asset/TextHighlighterSpread.js';" +
                "       iframe.contentWindow.document.body.appendChild(script);" +
                "     }\n" +
                "\n" +
                "    function adjustParents(width, height) {\n" +
                "        container.style.width=  width + 'px';\n" +
                "        document.body.style.width=  width + 'px';\n" +
                "        document.documentElement.style.width=  width + 'px';\n" +
                "        refreshViewport(containerWidth);\n" +
                "        resize();\n" +
                "    }\n" +
                "\n" +
                "    function resize() {\n" +
                "        var windowHeight = (containerWidth)*" + scale + ";\n" +
                "        var padding=((Math.abs(containerHeight-windowHeight)/2));\n" +
                "        var extraPadding= (document.body.scrollWidth-containerWidth);\n" +
                "        if(extraPadding<0)\n" +
                "            extraPadding=0;\n" +
                "        else\n" +
                "            extraPadding=extraPadding/2;\n" +
                "        if(windowHeight>containerHeight){\n" +
                "            // center vertically\n" +
                "            container.style.paddingTop=padding+ 'px';\n" +
                "            container.style.paddingBottom=padding+ 'px';\n" +
                "            // center horizantally\n" +
                "            container.style.paddingLeft=(extraPadding) +'px';\n" +
                "            container.style.paddingRight=(extraPadding)+ 'px';\n" +
                "        } else {\n" +
                "            // fit height\n" +
                "            padding= padding *" + (1.0f / scale) + ";\n" +
                "            container.style.paddingLeft=1+(padding+extraPadding) +'px';\n" +
                "            container.style.paddingRight=1+(padding+extraPadding) +'px';\n" +
                "        }\n" +
                "    }\n" +
                "    function bookmark() {\n" +
                "        var frame= document.getElementById('frame1');\n" +
                "        return frame.contentWindow.document.body.innerText;\n" +
                "    }\n" +
                "    function bookmarkSpread() {\n" +
                "        var frame= document.getElementById('frame2');\n" +
                "        return frame.contentWindow.document.body.innerText;\n" +
                "    }" +
                "</script>";
    }


    /**
     * Page script calls these methods on a WebView background thread, so those that touch views or
     * the listener post to the main looper. onLoadHighlightFromJSON and bookmark call the listener
     * directly on that thread, and the first hands its string back to the script synchronously.
     */
    public class JsInterface {
        @JavascriptInterface
        public String onLoadHighlightFromJSON() {
            return pagesInterface.loadHighlights();
        }

        @JavascriptInterface
        public void onPageFinished() {
            // Marks the page loaded and passes a null URL to the caller's client, since the script
            // supplies none. It then sends the first current and next progress.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    pageLoaded = true;
                    manualClient.onPageFinished(ReaderWebView.this, null);
                    pagesInterface.onProgressUpdated(getCurrentProgress(), getNextProgress());
                    invalidate();
                }
            });
        }

        @JavascriptInterface
        public void onAfterHighlight(final String text, final long id, final String note) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    pagesInterface.onAfterHighlight(text, id, note);
                }
            });
        }

        @JavascriptInterface
        public void onHighlightRemoved(final long id, final String note) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    pagesInterface.onHighlightRemoved(id, note);
                }
            });
        }

        @JavascriptInterface
        public void onHighlightChanged(final long id, final String note) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    pagesInterface.onHighlightChanged(id, note);
                }
            });
        }

        @JavascriptInterface
        public void onSelectHighlight(final long id) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    pagesInterface.onSelectHighlight(id);
                }
            });
        }

        @JavascriptInterface
        public void onTextShare(final String text) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Only text before the first newline is shared, so "Line one\nLine two" sends
                    // "Line one". Nothing happens when no app handles plain-text sends.
                    String[] lines = text.split("\\n");

                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, lines[0]);
                    sendIntent.setType("text/plain");

                    if (sendIntent.resolveActivity(getContext().getPackageManager()) != null) {
                        getContext().startActivity(sendIntent);
                    }
                }
            });
        }

        @JavascriptInterface
        public void onTextCopy(final String text) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Copies only the first line in the same way, then confirms with a short
                    // toast.
                    String[] lines = text.split("\\n");

                    ClipboardManager mgr = (ClipboardManager) getContext()
                            .getSystemService(Context.CLIPBOARD_SERVICE);

                    mgr.setPrimaryClip(ClipData.newPlainText("", lines[0]));

                    Toast.makeText(getContext(), "Text copied", Toast.LENGTH_SHORT)
                            .show();
                }
            });
        }

        @JavascriptInterface
        public void showImage(final String url) {
            System.out.println("Thesis | ReaderWebView | onImageClick : " + url);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                      // Only URLs containing one of these png, jpg or jpeg spellings are passed
                      // on; others, such as a .gif, are dropped.
                      if (url.contains(".png"))
                        pagesInterface.onImageClick(url);
                 if (url.contains(".PNG"))
                        pagesInterface.onImageClick(url);
                 if (url.contains(".JPG"))
                        pagesInterface.onImageClick(url);
                        if (url.contains(".jpg"))
                            pagesInterface.onImageClick(url);
                        if (url.contains(".JPEG"))
                        pagesInterface.onImageClick(url);
                      if (url.contains(".jpeg"))
                        pagesInterface.onImageClick(url);

                }
            });
        }

        @JavascriptInterface
        public void onLinkClick(final String href) {
            System.out.println("Thesis | ReaderWebView | href : " + href);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                     // The listener hears of every link first. Then mailto and tel links open a
                     // mail or dialer app, with a missing app only logged, and any other link goes
                     // to the caller's client as a navigation.
                     pagesInterface.onLinkClick(href);

                    if (href.startsWith("mailto:")) {
                        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse(href));
                        try {
                            getContext().startActivity(mail);
                        } catch (ActivityNotFoundException notHandled) {
                            // no installed app sends mail
                            notHandled.printStackTrace();
                        }

                    } else if (href.startsWith("tel:")) {
                        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse(href));
                        try {
                            getContext().startActivity(dial);
                        } catch (ActivityNotFoundException notHandled) {
                            // no installed app dials, as on a tablet
                            notHandled.printStackTrace();
                        }
                    } else {
                        manualClient.shouldOverrideUrlLoading(ReaderWebView.this, href);
                    }
                }
            });
        }

        @JavascriptInterface
        public void bookmark(String text) {
            // Called on the bridge thread, not posted to the main thread.
            pagesInterface.onBookmark(text);
        }
    }

    public void setPagesInterface(PageListener listener) {
        this.pagesInterface = listener;
    }

    public interface PageListener {

        /**
         * Sent when page script reports the page finished, with the fractions at the view's left
         * and right edges.
         */
        public void onProgressUpdated(float progress, float nextProgress);

        public void onBookmark(String text);

        /**
         * Returns highlight data to page script as one string, called synchronously on the bridge
         * thread.
         */
        public String loadHighlights();

        public void onHighlightChanged(long id, String note);

        public void onHighlightRemoved(long id, String note);

        public void onAfterHighlight(String text, long id, String note);

        /**
         * Sent after each animated page turn, each snap back, and each goToPage jump.
         */
        public void onPagePositionChanged(float progress, float nextProgress);

        public void onSelectHighlight(long id);

        public void onLinkClick(String url);

        public void onImageClick(String imgUrl);
    }

    /**
     * Turns a fraction of the scroll range into a page index by rounding; 0.25 with 8 pages gives
     * 2.
     */
    public int getPageFromProgress(float progress) {
        System.out.println("RTL | getPageFromProgress");

        return Math.round(progress * getTotalPages());
    }

    /**
     * Pages count from 0: with 1080 px pages, range 8640 and scrollX 2160, progress 0.25 gives
     * page 2.
     */
    public int getCurrentPage() {
        System.out.println("RTL | getCurrentPage");

        return Math.round(getCurrentProgress() * getTotalPages());
    }

    /**
     * Jumps without animation to ceil(progress × total pages) × width. With 10 pages, 0.25 gives
     * ceil(2.5) = 3, so scrollX becomes 3 × 1080 = 3240, and the listener is told at once.
     */
    public void goToPage(float currentProgress) {
        System.out.println("RTL | goToPage");

        scrollTo((int) Math.ceil(currentProgress * getTotalPages()) * getMeasuredWidth(), 0);
        pagesInterface.onPagePositionChanged(getCurrentProgress(), getNextProgress());

    }

    public boolean goToNextPage(boolean animate) {
        System.out.println("RTL| goToNextPage");

        // Refuses when the last page already shows, meaning scrollX is within one width of the
        // range's end; for range 8640 and width 1080 that is scrollX 7560 or more.
        if (getScrollX() >= computeHorizontalScrollRange() - getMeasuredWidth())
            return false;


        ObjectAnimator animator = ObjectAnimator.ofInt(ReaderWebView.this, "scrollX", getScrollX(),
                getScrollX() + Math.abs(getMeasuredWidth() * (getScrollX() / getMeasuredWidth() + 1) - getScrollX()));
        // A zero duration still ends through the listener, so the position callback fires in both
        // cases.
        animator.setDuration(animate ? 100 : 0);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

                pagesInterface.onPagePositionChanged(getCurrentProgress(),
                        getNextProgress());
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();

        return true;
    }

    public boolean goToPreviousPage(boolean animate) {
        System.out.println("RTL | goToPreviousPage");

        // Refuses only at offset 0; any positive offset can step back.
        if (getScrollX() <= 0)
            return false;


        // Target is width times ((scrollX - 1) / width). From an aligned 2160 that gives 1080, one
        // page back, and from 1500 it gives 1080, the start of the page partly shown. The - 1
        // makes the aligned case step back instead of staying put.
        ObjectAnimator animator = ObjectAnimator.ofInt(ReaderWebView.this, "scrollX", getScrollX(),
                getScrollX() - Math.abs(getMeasuredWidth() * ((getScrollX() - 1) / getMeasuredWidth()) - getScrollX()));
        animator.setDuration(animate ? 100 : 0);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

                pagesInterface.onPagePositionChanged(getCurrentProgress(),
                        getNextProgress());
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();

        return true;
    }

    /**
     * Integer division of the scroll range by the width, falling back to the display width before
     * the view is measured. 8640 / 1080 gives 8, and a partial last column is not counted.
     */
    public int getTotalPages() {

        int width = getMeasuredWidth();

        if (width == 0) {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        }

        return computeHorizontalScrollRange() / width;
    }

    /**
     * Fraction of the range at the view's right edge: (2160 + 1080) / 8640 = 0.375. With a zero
     * range, float division gives infinity rather than throwing.
     */
    public float getNextProgress() {
        System.out.println("RTL| getNextProgress");

        int width = getMeasuredWidth();

        if (width == 0) {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        }

        return ((float) (getScrollX() + width)) / computeHorizontalScrollRange();
    }

    /**
     * Fraction of the range at the left edge, 0 on the first page: 2160 / 8640 = 0.25. A zero
     * range gives NaN.
     */
    public float getCurrentProgress() {
        System.out.println("RTL| ReaderWebView getCurrentProgress");

        return (float) getScrollX() / computeHorizontalScrollRange();
    }
}
