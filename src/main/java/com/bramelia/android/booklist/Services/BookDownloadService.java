/*
 * Downloads books in the background and reports each one's state through preferences,
 * notifications and a broadcast. onStartCommand runs on the main thread for every start: it stores
 * the session, queues the book id, marks the book as state 1 and posts a notification.
 * IntentService then hands each intent, one at a time, to onHandleIntent on its worker thread.
 * That handler POSTs for a download link and streams the file to the book's path, ending in
 * onDownloadComplete (state 2) or showError (state 0); for audiobooks, a two-step Retrofit chain
 * then loads the section list into the audiobook store. The static fields currentBookId,
 * cancelRequested and pendingCancels let cancelDownload stop the running download or skip a queued
 * one.
 */
package com.bramelia.android.booklist.Services;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.StatFs;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.resources.Colors;
import app.resources.Dimens;
import app.resources.Strings;

import app.util.AppUtils;
import app.util.HttpPostTask;
import app.util.ImageDownloadTask;
import app.util.PreferenceHelper;

import audiobook.data.AudioBookViewModel;

import com.bramelia.android.audio.Model.AudioBooks;
import com.bramelia.android.audio.Model.Sections;
import com.bramelia.android.login.Activities.LoginActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import model.Book;

import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;

import session.UserSession;

import api.ApiClient;
import api.BookApi;

import apimodel.SectionList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class BookDownloadService extends IntentService {

    /**
     * Ids of books cancelled before their turn came; onHandleIntent checks this list and removes
     * the id when that book's intent is handled.
     */
    private static final ArrayList<String> pendingCancels = new ArrayList<>();
    /**
     * Static so the static cancelDownload can compare it; set at the start of each onHandleIntent.
     */
    private static String currentBookId;
    /**
     * Shared stop flag read by the copy loop and by showError; reset for each intent and set by
     * cancelDownload or onDestroy.
     */
    private static boolean cancelRequested = false;
    /**
     * Ids added by onStartCommand and removed on completion or on a pending cancel.
     */
    private final ArrayList<String> queuedBookIds = new ArrayList<>();
    /**
     * Replaced on every onStartCommand, so clearBookEntries works only after the service has been
     * started at least once.
     */
    static AudioBookViewModel audioBookStore;
    int attemptCount;
    private UserSession session;
    private Book currentBook;
    private NotificationManagerCompat notifier;
    private NotificationCompat.Builder notificationBuilder;
    private File downloadFile;
    private String serverHost;
    private String serverPath;
    /**
     * Starts at construction time, so the first progress update can appear only 3 seconds after
     * the service is created.
     */
    private long lastProgressUpdate = System.currentTimeMillis();
    /**
     * Set by both success and error; onDestroy reads it to decide whether to raise the stop flag.
     */
    private boolean downloadDone = false;

    public BookDownloadService() {
        super("Book_Download_Service");
    }

    /**
     * The link is the raw server reply, so text that does not parse as a URL is treated as an
     * error message and shown in the error notification. A reply containing "not active" or "full"
     * also logs the user out.
     */
    private void downloadFromUrl(final String link, String extractable) {
        URL url = null;
        try {
            url = new URL(link);
            Log.d("BookDownloadService", "url link: "+url);

        } catch (Exception e) {
            e.printStackTrace();
            showError(link);

            if (link.contains("not active") || link.contains("full")) {
                logoutUser();
            }

            return;
        }
        try {
            // Html.fromHtml decodes HTML entities in the reply, for example turning "&amp;" into
            // "&", before the URL is opened.
            boolean success = downloadToFile(
                    new URL(Html.fromHtml(url.toString()).toString()),
                    currentBook.getFile(),
                    extractable
            );
            if (!success) {
                showError(link);
                return;
            }
            onDownloadComplete();

        } catch (Exception e) {
            showError(e.getMessage());
            e.printStackTrace();


            // The worker thread has no Looper, so a fresh HandlerThread supplies one for posting
            // the Toast.
            HandlerThread handlerThread = new HandlerThread("book_id") {
            };

            handlerThread.start();
            final Handler handler = new Handler(handlerThread.getLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {

                    Toast.makeText(getApplicationContext(), "Response: (" + link + "), contact our support.", Toast.LENGTH_LONG).show();
                    Log.d("BookDownloadService", "Response:  " + link);
                }
            });
        }
    }

    /**
     * Returns true only when the stream reached its end without a cancel. It returns false when
     * space is short or when cancelRequested stops the loop; the caller treats both as an error.
     */
    private boolean downloadToFile(URL url, File dlf, String extractable) throws IOException {
        downloadFile = dlf;
        // mkdirs creates the whole path, including the file's own name as a directory, so the
        // parent folders exist; the deletes then remove that directory or an older copy before
        // writing.
        downloadFile.mkdirs();

        try {
            AppUtils.deleteFile(downloadFile);
            downloadFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }

        URLConnection urlConn = url.openConnection();
        urlConn.connect();

        byte[] data = new byte[8 * 1024];

        // getContentLength gives -1 when the server sends no length, and then the space check
        // below never fails.
        int fileLength = urlConn.getContentLength();
        long availableStorage = getAvailableStorage();
        if (availableStorage < fileLength) {

            downloadFile.delete();
            HandlerThread handlerThread = new HandlerThread("book_id") {
            };

            handlerThread.start();
            final Handler handler = new Handler(handlerThread.getLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {

                    Toast.makeText(getApplicationContext(), "Not enough space", Toast.LENGTH_LONG).show();
                }
            });

            return false;
        }

        BufferedInputStream in = new BufferedInputStream(urlConn.getInputStream(), 8192);
        FileOutputStream fos = new FileOutputStream(downloadFile);
        // count starts at 0, so the first pass writes nothing and then reads the first chunk. Each
        // later pass writes the chunk read on the pass before, and read returns -1 at end of
        // stream, which enters the finishing branch.
        int count = 0;
        long progress = 0;
        // The loop stops early when a cancel is requested; the end of the stream finishes the download.
        while (!cancelRequested) {
            if (count == -1) {
                fos.flush();
                fos.close();

                // Non-audio books are copied to a "temp" sibling and renamed back over the
                // original. This happens when the book is not extractable, or when it is
                // extractable and the server sent an extractable header.
                if (!currentBook.isAudioBook() && (!currentBook.isExtractable() || (currentBook.isExtractable() && extractable != null))) {
                    File tmpFile = AppUtils.createTempCopy(downloadFile.getAbsolutePath(), downloadFile.getAbsolutePath() + "temp");
                    downloadFile.delete();
                    tmpFile.renameTo(downloadFile);

                    Log.d("BookDownloadService", "DownloadFromUrl: extract " + downloadFile);
                }

                // Stores the extractable header in preferences with the book id and a key made by
                // joining user id and book id; for example, user "42" and book "7" give "427".
                PreferenceHelper.putString(this, extractable, currentBook.getId(), session.userId + currentBook.getId());


                //fetch audioBook files info and store in database
                if (currentBook.isAudioBook()) {

                    Log.i("DownloadFromUrl", "getAudioBookList");
                    // The audiobook list is fetched asynchronously, so this method returns true
                    // and completion is reported before the sections arrive.
                    fetchAudioBookList(session.username, currentBook.getId(), session.loginKey, "abcdefghijklmnopqrstuvwxyz0123456789", currentBook.getFile());
                }

                return true;
            }

            fos.write(data, 0, count);
            count = in.read(data, 0, 8192);

            // progress is a long, so totalKb * progress cannot overflow an int. For example,
            // fileLength 2,048,000 gives totalKb 2000, and after 1,024,000 bytes the value passed
            // is 2000 * 1024000 / 2048000 = 1000.
            progress += count;
            int totalKb = fileLength / 1024;
            updateProgress((int) (totalKb * progress / fileLength), totalKb);
        }

        return false;
    }

    /**
     * The notification reopens the launcher activity with the book serialized as a BookTag under
     * TAG_BOOK. The request code parses book id followed by index as a decimal number, so id "15"
     * with index 0 gives 150; both branches compute it the same way and differ only in the flag.
     */
    private PendingIntent createContentIntent(Book book, int index) {
        // Create Pending Intents.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        launchIntent.putExtra("TAG_BOOK", new Gson().toJson(new BookTag(book, index)));
        launchIntent.putExtra("flags", "book click");

        int code = 0;
        int flag = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The id must be numeric and the joined digits must fit in an int, or parseInt throws
            // NumberFormatException.
            code = Integer.parseInt(book.getId() + index);
            flag = PendingIntent.FLAG_IMMUTABLE;
        } else {
            code = Integer.parseInt(book.getId() + index);
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        return PendingIntent.getActivity(this, code, launchIntent, flag);
    }

    /**
     * For the running book, the flag stops the copy loop on its next pass and keeps showError from
     * posting a notification. Any other id is remembered until that book's intent is handled.
     */
    public static void cancelDownload(String bookId) {
        if (bookId.equals(currentBookId)) {
            Log.e("TAG", "cancelDownload starts");
            cancelRequested = true;
        } else {
            pendingCancels.add(bookId);
        }
    }

    /**
     * Only the channel's display name depends on the app name string; the channel id always
     * matches the one buildNotification uses. The channel is created only when absent, because the
     * system keeps the first settings.
     */
    private void createNotificationChannel() {
        String appName;
        if (getString(Strings.appName).equals("bukoo")) {
            appName = "com.xentralmethods.bukoo";
        } else if (getString(Strings.appName).equals("PNM e-Reader")) {
            appName = "com.bramelia.PNMreader";
        } else if (getString(Strings.appName).equals("Penang ELIB")) {
            appName = "com.xentralmethods.penangelib";
        } else {
            appName = "com.bramelia.android";
        }

        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("com.bramelia.android", appName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("channelDesc");
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if(notificationManager.getNotificationChannel("com.bramelia.android") == null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Clears the stored session, the analytics and crash-report user ids and the FirebaseAuth
     * sign-in, then opens the login screen. FLAG_ACTIVITY_NEW_TASK is needed because a service
     * context starts it.
     */
    private void logoutUser() {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        UserSession.clearSession(getApplicationContext(), session);
        FirebaseAnalytics.getInstance(getApplicationContext()).setUserId(null);
        crashlytics.setUserId(null);
        FirebaseAuth.getInstance().signOut();

        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);

        Toast.makeText(getApplicationContext(), "Session expired, you are logged out. Please login again.", Toast.LENGTH_LONG).show();
    }

    public static void clearBookEntries(String bookId) {
        audioBookStore.deleteById(bookId);
    }

    /**
     * Marks the run finished and resets the book to state 0, then swaps the ongoing notification
     * for a dismissable error one. Cancelling first removes the progress notification, and a user
     * cancel leaves no notification at all.
     */
    private void showError(final String link) {
        downloadDone = true;
        updateBookState(this, 0, session.userId, currentBook.getId());

        notificationBuilder = buildNotification(currentBook);
        notificationBuilder.setContentText(link)
                .setSubText(getString(Strings.errorTitle))
                .setSmallIcon(android.R.drawable.stat_notify_error)
                .setProgress(0, 0, false)
                .setOngoing(false)
                .setAutoCancel(true);
        notifier.cancel(Integer.parseInt(currentBook.getId()));
        if (!cancelRequested) {
            notifier.notify(Integer.parseInt(currentBook.getId()), notificationBuilder.build());
        }

        // The try block also covers a null downloadFile when the error comes before downloadToFile
        // ever ran.
        try {
            downloadFile.delete();
            AppUtils.deleteFile(downloadFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        broadcastDownloadUpdate();
    }

    /**
     * Free bytes on external storage equal available blocks times block size; for example, 1000
     * blocks of 4096 bytes give 4,096,000.
     */
    private long getAvailableStorage() {
        File path = Environment.getExternalStorageDirectory();

        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();

        return (availableBlocks * blockSize);
    }

    /**
     * The section URL comes from the fetchAudioBookList reply. Its scheme and authority become the
     * static ApiClient.host before the client is built, while the full URL is passed to the call.
     */
    private void fetchSections(String sectionsUrl, String bookId) {
        /*
         * This method is used to fetch audiobooks information from the provided endpoint (sectionsUrl),
         * which will be stored in db (AudioBookViewModel)
         * */

        serverHost = extractHost(sectionsUrl);
        serverPath = extractPath(sectionsUrl);

        ApiClient.host = serverHost;
        BookApi apiService = ApiClient.getHostInstance().create(BookApi.class);

        Call<SectionList> callUrl = apiService.getSectionList(sectionsUrl);
        callUrl.enqueue(new Callback<SectionList>() {
            @Override
            public void onResponse(Call<SectionList> call, Response<SectionList> response) {

                Log.e("getSectionsss", String.valueOf(checkBookStatus(getApplicationContext(), session.userId, currentBook.getId())));

                if (response.isSuccessful()) {

                    List<AudioBooks> books = new ArrayList<>();
                    ArrayList<String> bookID = new ArrayList<>();
                    List<Sections> sections = response.body().getSections();
                    int size = response.body().getSections().size();
                    Log.d("BookDownloadService", "onResponse: size of Json Array Sections -" + size);
                    try {
                        //This is for checking if audiobook row needs to be added into db.
                        if (audioBookStore.isAbsent(bookId)) {

                            //add size of sections to list
                            for (int x = 0; x < size; x++) {

                                // Each section row starts with zeros and a null in the fields that
                                // are not taken from the reply.
                                books.add(new AudioBooks(bookId, sections.get(x).getTitle(), sections.get(x).getFiles().getRemotePath(),
                                        sections.get(x).getFiles().getAudioPath(), 0, 0, null, 0, sections.get(x).getDuration()));

                                Log.d("TAG", "Finished retrieving all data from api and inserted in database");
                                Log.d("BookDownloadService", "onResponse: Title -" + sections.get(x).getTitle());
                                Log.d("BookDownloadService", "onResponse: RemotePath -" + sections.get(x).getFiles().getRemotePath());
                                Log.d("BookDownloadService", "onResponse: Path -" + sections.get(x).getFiles().getAudioPath());
                                Log.d("BookDownloadService", "onResponse: Final -" + response.isSuccessful());
                            }

                            //add every new book info into db.
                            audioBookStore.insertAll(books);

                        }

                    } catch (ExecutionException | InterruptedException e) {
                        e.printStackTrace();
                    }


                } else if (response.code() == 401) {
                    Log.e("BookDownloadService", "onResponse ERROR 401 ");
                } else {
                    Log.e("BookDownloadService", "onResponse OTHER RESPONSE ERROR: " + response.headers().toString());
                    String error = "onResponse OTHER RESPONSE ERROR: " + response.raw().message();
                    Log.e("BookDownloadService", error);
                }
            }

            @Override
            public void onFailure(Call<SectionList> call, Throwable t) {
                Log.d("BookDownloadService", "onFailure 2: No Internet Connection!");
            }
        });

    }

    /**
     * Listeners for this action refresh their view of download states; it is sent on queue, error
     * and success.
     */
    private void broadcastDownloadUpdate() {
        Intent intent = new Intent("com.bramelia.android.Book_Download_Service");
        sendBroadcast(intent);
    }

    /**
     * Runs synchronously on the worker thread. The reply body is either the download link or an
     * error text, and the reply header carries the extractable value.
     */
    private void requestDownloadLink() {
        String postBody = new Uri.Builder()
                .appendQueryParameter("api_signature", "abcdefghijklmnopqrstuvwxyz0123456789")
                .appendQueryParameter("username", session.username)
                .appendQueryParameter("book_id", currentBook.getId())
                .appendQueryParameter("login_key", session.loginKey)
                .build()
                .getEncodedQuery();

        Log.d("BookDownloadService", "requestLinkz: book_id=" + currentBook.getId());

        String status = "https://apiv2.ebookstore.example/legacy/book/download/";
        HttpPostTask.Response response = HttpPostTask.sendHttpPost(status, postBody, "Book-Key");

        String link = null;
        String extractable = null;
        if (response != null) {
            try {
                Log.d("BookDownloadService", "requestLink: body " + response.body);
                link = response.body;
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("BookDownloadService", "requestLink: exception " + e.getLocalizedMessage());
            }
            try {
                Log.d("BookDownloadService", "requestLink: header " + response.header);
                extractable = response.header;
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("BookDownloadService", "requestLink: exception " + e.getLocalizedMessage());
            }
        }

        // A null link means no response came back, which logs the user out and shows the error on
        // a thread with a Looper. A cancel that arrives before this point skips the download.
        if (link != null) {
            if (!cancelRequested) {
                downloadFromUrl(link, extractable);
            }
        } else {
            HandlerThread handlerThread = new HandlerThread("book_id") {
            };
            handlerThread.start();
            final Handler handler = new Handler(handlerThread.getLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    logoutUser();
                    showError(getString(Strings.errorMessage));

                    Toast.makeText(getApplicationContext(), "Response Error (NULL-390): Please Deactivate And Re-login Again", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Reads the stored state: 1 queued or downloading, 2 downloaded, 0 reset after an error or
     * pending cancel.
     */
    public static int checkBookStatus(Context context, String userId, String bookId) {
        return PreferenceHelper.getInt(context, bookId, userId);
    }

    /**
     * Uses the thumbnail file saved under the book id in the storage directory, or a placeholder,
     * scaled to the notification icon size minus 10 px. Progress starts indeterminate and the
     * notification is ongoing until replaced.
     */
    private NotificationCompat.Builder buildNotification(Book book) {
        // Get the thumbnail.
        File file = new File(AppUtils.getStorageDirectory(this), book.getId());
        Bitmap largeImage = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : BitmapFactory.decodeResource(getResources(), Colors.placeholder);
        largeImage = ImageDownloadTask.scaleBitmap(largeImage, getResources().getDimension(Dimens.notificationIconSize) - 10.0f, getResources().getDimension(Dimens.notificationIconSize) - 10.0f);


        // Create notification.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "com.bramelia.android")
                .setLargeIcon(largeImage)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(book.getTitle())
                .setContentText(getString(Strings.downloadTitle))
                .setProgress(0, 0, true)
                .setOngoing(true)
                .setAutoCancel(false);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);


        // Add pending intents to the notification.
        builder.setContentIntent(createContentIntent(book, 0));
        return builder;
    }

    public static void updateBookState(Context context, int state, String userId, String userBookId) {
        PreferenceHelper.putInt(context, state, userBookId, userId);
    }

    /**
     * Posts at most one progress notification every 3000 ms; values in between are dropped, which
     * limits notification traffic during fast reads.
     */
    private void updateProgress(int progress, int total) {
        if (System.currentTimeMillis() - lastProgressUpdate > 3000) {
            notificationBuilder.setProgress(total, progress, false);
            notifier.notify(Integer.parseInt(currentBook.getId()), notificationBuilder.build());
            lastProgressUpdate = System.currentTimeMillis();
        }
    }

    /**
     * Sets the static ApiClient.baseUrl before building the client, since the client is created
     * from it. A successful reply body is taken as the section endpoint URL and passed to
     * fetchSections.
     */
    public void fetchAudioBookList(String _userName, final String _bookId, String _loginKey, String _apiSignature, File _file) {

        //check download status
        Log.i("Status of book : ", String.valueOf(checkBookStatus(this, session.userId, _bookId)));

        ApiClient.baseUrl = "https://apiv2.ebookstore.example/legacy/book/download/";
        BookApi apiService = ApiClient.getInstance().create(BookApi.class);
        Call<ResponseBody> call = apiService.getAudioBookList(_userName, _bookId, _loginKey, _apiSignature);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    Log.e("BookDownloadService", "log: -----------------------------");
                    Log.d("BookDownloadService", "onResponse: " + response.body());

                    // A reply other than success has no body; like a failed call, it fetches no
                    // sections.
                    if (!response.isSuccessful()) {
                        return;
                    }
                    String endpoint = response.body().string();

                    fetchSections(endpoint, _bookId);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("TAG", "onFailure 1: No Internet Connection!");
                Log.d("TAG", "" + t.getLocalizedMessage());
            }
        });
    }

    /**
     * If the service is destroyed while a download runs, the stop flag ends the copy loop; a run
     * that already finished is left as is.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (downloadDone) {
            return;
        }

        cancelRequested = true;
    }

    /**
     * Runs on the worker thread, one intent at a time in arrival order, after onStartCommand has
     * set session and notifier. Any exception is swallowed, so a bad extra ends only this intent.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        try {

            cancelRequested = false;
            downloadDone = false;
            attemptCount = 0;

            // Extract the book.
            currentBook = new Gson().fromJson(intent.getExtras().getString("TAG_BOOK"), Book.class);
            currentBookId = currentBook.getId();
            // A book cancelled while queued is reset to state 0, and the notification posted by
            // onStartCommand is removed.
            if (pendingCancels.contains(currentBook.getId())) {
                cancelRequested = true;
                pendingCancels.remove(currentBook.getId());

                queuedBookIds.remove(currentBook.getId());
                updateBookState(this, 0, session.userId, currentBook.getId());

                notifier.cancel(Integer.parseInt(currentBook.getId()));
            } else {
                // Publish download notification.
                notificationBuilder = buildNotification(currentBook);
                notifier.notify(Integer.parseInt(currentBook.getId()), notificationBuilder.build());

                requestDownloadLink();

            }
        } catch (Exception e) {
            // Ignore.
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main thread before the intent reaches onHandleIntent, so the session, audiobook
     * store and notifier it sets are ready for the worker. Each start overwrites these shared
     * fields.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            session = new Gson().fromJson(intent.getExtras().getString("https://apiv2.e-sentral.com/legacy/login"), UserSession.class);
            Book book = new Gson().fromJson(intent.getExtras().getString("TAG_BOOK"), Book.class);
            Log.d("BookDownloadService", intent.getExtras().getString("TAG_BOOK"));

            queuedBookIds.add(book.getId());

            // The second initialize call applies a config with the downloader's database turned
            // off.
            PRDownloader.initialize(getApplicationContext());

            PRDownloader.initialize(
                    getApplicationContext(),
                    PRDownloaderConfig.newBuilder()
                            .setDatabaseEnabled(false)
                            .build()
            );

            audioBookStore = new AudioBookViewModel(getApplication(), session.username, book.getId(), session.loginKey, "abcdefghijklmnopqrstuvwxyz0123456789");

            // State 1 and a broadcast let the interface show the book as queued before any network
            // work starts.
            updateBookState(this, 1, session.userId, book.getId());
            broadcastDownloadUpdate();

            NotificationCompat.Builder bookNotificationBuilder = buildNotification(book);
            notifier = NotificationManagerCompat.from(this);
            // The channel is created after the builder, but before the first notify, which it must
            // precede on API 26 and above.
            createNotificationChannel();
            notifier.notify(Integer.parseInt(book.getId()), bookNotificationBuilder.build());


        } catch (Exception e) {
            // Ignore.
            e.printStackTrace();
        }

        // The superclass call queues the intent for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * Joins scheme and authority with "://", dropping path, query and fragment.
     */
    public String extractHost(String urlString) {
        Uri uri = Uri.parse(urlString);
        String scheme = uri.getScheme();  //http || https
        String authority = uri.getAuthority();

        return scheme + "://" + authority;
    }

    /**
     * Returns only the decoded path, without query or fragment.
     */
    public String extractPath(String urlString) {
        Uri uri = Uri.parse(urlString);

        return uri.getPath();
    }


    /**
     * Removes the first queued id that matches ignoring case, stores state 2, replaces the
     * progress notification with a dismissable success one and broadcasts.
     */
    public void onDownloadComplete() {
        Log.i("BookDownloadService", "success: started...");
        downloadDone = true;

        //Remove id completely from array list
        for (int x = 0; x < queuedBookIds.size(); x++) {

            if (queuedBookIds.get(x).equalsIgnoreCase(currentBook.getId())) {
                queuedBookIds.remove(x);
                break;
            }
        }

        //update book downloaded book state
        updateBookState(this, 2, session.userId, currentBook.getId());

        //updated notification builder
        notificationBuilder = buildNotification(currentBook);
        notificationBuilder.setContentText(getString(Strings.successTitle))
                .setSmallIcon(Colors.successIcon)
                .setProgress(0, 0, false)
                .setOngoing(false)
                .setAutoCancel(true);

        notifier.cancel(Integer.parseInt(currentBook.getId()));
        notifier.notify(Integer.parseInt(currentBook.getId()), notificationBuilder.build());


        broadcastDownloadUpdate();
    }

    /**
     * Holds a book and its list position; it is serialized to JSON for the notification's launch
     * intent.
     */
    public static class BookTag {
        public Book book;
        public int position;

        public BookTag(Book book, int position) {
            this.book = book;
            this.position = position;
        }
    }

}
