// Stand-in for PRDownloader (com.mindorks.android:prdownloader), not served by Maven Central.
// start() fetches the URL with OkHttp on a background thread into dirPath/fileName (through a
// ".temp" file, renamed when complete); the listeners are called on the main thread.
package com.downloader.request;

import android.os.Handler;
import android.os.Looper;

import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.Progress;
import com.downloader.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadRequest {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    private static final AtomicInteger IDS = new AtomicInteger();
    private static final Map<Integer, Status> STATUS = new ConcurrentHashMap<>();

    private final DownloadRequestBuilder builder;
    private final Handler main = new Handler(Looper.getMainLooper());
    private OnStartOrResumeListener onStartOrResumeListener;
    private OnProgressListener onProgressListener;

    DownloadRequest(DownloadRequestBuilder builder) {
        this.builder = builder;
    }

    public static Status getStatus(int downloadId) {
        Status status = STATUS.get(downloadId);
        return status == null ? Status.UNKNOWN : status;
    }

    public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
        this.onStartOrResumeListener = listener;
        return this;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        this.onProgressListener = listener;
        return this;
    }

    public int start(OnDownloadListener listener) {
        final int id = IDS.incrementAndGet();
        STATUS.put(id, Status.QUEUED);
        // Unlike the library, a queued download here cannot be paused, resumed or cancelled. It
        // runs to its end on one of three fixed pool threads.
        EXECUTOR.execute(() -> run(id, listener));
        return id;
    }

    private void run(int id, OnDownloadListener listener) {
        STATUS.put(id, Status.RUNNING);
        if (onStartOrResumeListener != null) {
            main.post(onStartOrResumeListener::onStartOrResume);
        }
        File target = new File(builder.dirPath, builder.fileName);
        File temp = new File(builder.dirPath, builder.fileName + ".temp");
        try (Response response = CLIENT.newCall(new Request.Builder().url(builder.url).build()).execute()) {
            if (!response.isSuccessful()) {
                Error error = new Error();
                error.setServerErrorMessage(response.message());
                fail(id, listener, error);
                return;
            }
            long total = response.body().contentLength();
            target.getParentFile().mkdirs();
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (onProgressListener != null) {
                        final Progress progress = new Progress(done, total);
                        main.post(() -> onProgressListener.onProgress(progress));
                    }
                }
            }
            if (!temp.renameTo(target)) {
                throw new IOException("cannot rename " + temp + " to " + target);
            }
            STATUS.put(id, Status.COMPLETED);
            main.post(listener::onDownloadComplete);
        } catch (IOException | RuntimeException e) {
            // The partial ".temp" file is deleted on any failure, so a later attempt always starts
            // from the beginning rather than resuming.
            temp.delete();
            fail(id, listener, new Error());
        }
    }

    private void fail(int id, OnDownloadListener listener, Error error) {
        STATUS.put(id, Status.FAILED);
        main.post(() -> listener.onError(error));
    }
}
