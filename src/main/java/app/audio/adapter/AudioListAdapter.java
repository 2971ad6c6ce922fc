/*
 * Binds a book's audio chapters to swipeable RecyclerView rows, where each row downloads,
 * decrypts, plays or deletes one chapter. A row's state comes from two files per chapter: the
 * downloaded chapterFile in the storage dir's book folder, and a decryptedFile of the same name
 * under the app files dir. Whether these files exist chooses the row's look on every bind. A tap
 * starts a PRDownloader download when neither file exists, and on completion a SectionRunner
 * thread decrypts it; once decryptedFile exists, a tap opens the player with the whole chapter
 * list. Download and decrypt callbacks can outlive a binding, so each checks shows() before
 * touching the holder, and the context field set in onCreateViewHolder must be an Activity because
 * callbacks post to its UI thread.
 */
package app.audio.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.swipe.SwipeLayout;
import com.bramelia.android.audio.Activity.AudioBookPlayerActivity;
import com.bramelia.android.audio.Model.AudioBooks;
import com.bramelia.android.reader.Activities.ReaderActivity;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.OnStartOrResumeListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import crypto.BookFileUtils;
import logging.Logger;
import model.Book;
import recycler.HighlightAdapter;
import resources.R;
import session.UserSession;
import app.util.AppUtils;
import app.util.PreferenceHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AudioListAdapter extends HighlightAdapter<AudioListAdapter.AudioViewHolder> {
    private final UserSession userSession;
    private final ItemClickListener itemClickListener;
    int idBase = (int) ((System.currentTimeMillis()) / 4);
    /**
     * Chapter rows in display order; positions given to the listener and to the player index this
     * list.
     */
    private List<AudioBooks> audioBooks;
    private final Book book;
    /**
     * Set on each play tap and passed to the player in the bundle.
     */
    private File decryptedFilePath;
    int pendingCount = 0;
    /**
     * Rebuilt from scratch on each play tap.
     */
    private Bundle bundle;
    /**
     * Set by onCreateViewHolder from the parent view, then read by binding, callbacks and the
     * show* methods.
     */
    private Context context;
    /**
     * SystemClock.elapsedRealtime of the last accepted icon tap, shared by every row.
     */
    private long lastClick = 0;

    public AudioListAdapter(List<AudioBooks> audioBooks, Book book,
                            UserSession userSession, ItemClickListener itemClickListener) {
        this.audioBooks = audioBooks;
        this.book = book;
        this.userSession = userSession;
        this.itemClickListener = itemClickListener;
    }


    /**
     * Called with the row position on every icon tap, before the debounce, and before a row's
     * files are deleted.
     */
    public interface ItemClickListener{
        void onItemClick(int position);
    }


    /**
     * Whether the holder still shows the chapter stored under this file name; a holder recycled
     * for another row shows no more of this chapter's download.
     */
    private boolean shows(AudioViewHolder holder, String fileName) {
        int position = holder.getLayoutPosition();
        // The short-circuit keeps audioBooks.get from running with NO_POSITION, which is -1.
        return position != RecyclerView.NO_POSITION && fileName.equals(audioBooks.get(position).fileName);
    }

    /**
     * Downloads audioUrl into dirPath/fileName and moves the row through its download looks; file
     * is that same path and goes to SectionRunner for decryption once the download finishes. The
     * spinner starts indeterminate and becomes determinate at the first progress callback. The
     * retry listener calls this again with the same arguments.
     */
    private void startDownload(String audioUrl, String dirPath, String fileName, AudioViewHolder holder, final File file) {
        holder.progressIndicator.setIndeterminate(true);
        holder.progressIndicator.setVisibility(View.VISIBLE);
        Log.d("CustomAdapter", "audio path : " + audioUrl);
        Log.d("CustomAdapter", "dir path: " + dirPath);
        Log.d("CustomAdapter", "name : " + fileName);

        // The download id returned by start is used only to log its status.
        Logger.log("beginDownload: status download: %s", PRDownloader.getStatus(PRDownloader.download(audioUrl, dirPath, fileName).build()
                .setOnStartOrResumeListener(new OnStartOrResumeListener() {
                    @Override
                    public void onStartOrResume() {
                        System.out.println("Download starting...");
                        if (shows(holder, fileName)) {
                            // Blocks taps during the download; the next bind or the retry listener
                            // makes the icon clickable again, because setOnClickListener sets a
                            // view clickable.
                            holder.getIcon().setClickable(false);
                        }
                    }
                })
                .setOnProgressListener(new OnProgressListener() {
                    @Override
                    public void onProgress(final Progress progress) {
                        // Progress for a rebound row is dropped. Sizes are whole MB by integer
                        // division, so 5,767,168 of 20,971,520 bytes shows "5/20 MB".
                        if (!shows(holder, fileName)) {
                            return;
                        }
                        // Show download progress in MB and update the progress indicator
                        holder.progressText.setText((int) (progress.currentBytes / 1024 / 1024) + "/" + (int) (progress.totalBytes / 1024 / 1024) + " MB");
                        // The cast needs the RecyclerView's context to be an Activity; the
                        // indicator updates are posted to its UI thread.
                        final Activity activity = (Activity) context;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                holder.getIcon().setClickable(false);
                                holder.progressIndicator.setIndeterminate(false);
                                // Progress and max are raw byte counts, so the arc shows the
                                // fraction currentBytes/totalBytes.
                                holder.progressIndicator.setProgress((int) progress.currentBytes);
                                holder.progressIndicator.setMax((int) progress.totalBytes);


                            }
                        });

                    }
                })
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        System.out.println("Download successful");
                        if (shows(holder, fileName)) {
                            holder.author.setText("Start Playing");
                        }

                        // Decryption runs off the UI thread and starts whether or not the row
                        // still shows this chapter, since it works on the file, not the view.
                        SectionRunner runner = new SectionRunner(file, context, holder);
                        Thread t = new Thread(runner);
                        t.start();

                        // Only the views below depend on the row still showing this chapter.
                        if (!shows(holder, fileName)) {
                            return;
                        }
                        showDownloaded(holder);
                        // Swipe-to-delete is enabled only once a file is on disk.
                        holder.swipeLayout.setRightSwipeEnabled(true);
                        holder.getIcon().setClickable(true);
                    }

                    @Override
                    public void onError(Error error) {
                        if (!shows(holder, fileName)) {
                            return;
                        }
                        showDownloadFailed(holder);
                        System.out.println("Download failed: " + error.getServerErrorMessage());

                        // Replaces the icon's tap listener with one that retries with the same
                        // arguments; it stays until the next bind sets the normal listener.
                        holder.getIcon().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                showDownloading(holder);
                                startDownload(audioUrl, dirPath, fileName, holder, file);
                            }
                        });

                    }
                })
        ));
    }

    /**
     * Notifies the listener with the position, then deletes the chapter's downloaded and decrypted
     * files. Nothing is deleted unless both files exist. getCanonicalFile can throw IOException,
     * which the delete button handler turns into a toast.
     */
    private void removeFiles(File chapterFile, File decryptedFile, AudioViewHolder holder, int position) throws IOException {
        itemClickListener.onItemClick(position);

        File decrypted = new File(decryptedFile.getPath());
        File chapter = new File(chapterFile.getPath());
        if (chapter.exists() && decrypted.exists()) {
            chapter.getCanonicalFile().delete();
            decrypted.getCanonicalFile().delete();
            // If both files survive the first delete, each is deleted once more and the row is not
            // updated; once at least one is gone, the row goes back to not-downloaded and swipe is
            // disabled.
            if (chapter.exists() && decrypted.exists()) {
                chapter.getCanonicalFile().delete();
                decrypted.getCanonicalFile().delete();
            } else {
                showNotDownloaded(holder);
                holder.swipeLayout.setRightSwipeEnabled(false);
            }

        }


    }

    /**
     * Both values are treated as milliseconds. With duration 5400000 and progress 1800000, 3600000
     * ms remain, which is 60 minutes and shows "1h 0m left", at 33 percent.
     */
    public void updateProgress(int progress, int duration, AudioViewHolder holder) {
        // Integer division truncates: 3,599,999 ms left gives 59 minutes, not 60.
        int minutesLeft = (duration - progress) / 1000 / 60;
        int hoursLeft = minutesLeft / 60;
        // Adding 0.5 before the int cast rounds to the nearest percent. The division is in double,
        // so a duration of 0 throws no exception.
        holder.progressBar.setProgress((int) ((progress * 100.0 / duration) + 0.5));
        // Minutes left after whole hours: 135 minutes shows "2h 15m left".
        holder.timeLeft.setText(hoursLeft + "h " + (minutesLeft % 60) + "m left");

    }



    /**
     * Decrypts one downloaded chapter using the book key and the session encrypt key; on a failure
     * the download is dropped and its row offers the download again.
     */
    public class SectionRunner implements Runnable {
        /**
         * The downloaded chapter; its name equals the row's fileName, so shows() can match it
         * after a failure.
         */
        private final File file;
        private final Context context;
        private final AudioViewHolder holder;

        public SectionRunner(File file, Context context, AudioViewHolder holder) {
            this.file = file;

            this.context = context;
            this.holder = holder;

        }

        @Override
        public void run() {
            System.out.print("RUNNING MY RUNNABLE...CustomAdapter");
            try {
                // Runs on the worker thread. Any exception, not only an IOException, counts as a
                // failure.
                BookFileUtils.decrypt(context, book.getBookId(), file, book.getKey(context, userSession),userSession.encryptKey);
            } catch (Exception e) {
                e.printStackTrace();
                // With the downloaded file gone and no decryptedFile, a tap on the row downloads
                // again.
                file.delete();
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The holder may have been rebound by now, so the row is updated only
                        // while it still shows this file.
                        if (shows(holder, file.getName())) {
                            showDownloadFailed(holder);
                            holder.swipeLayout.setRightSwipeEnabled(false);
                        }
                    }
                });
            }
        }
    }


    /**
     * Looks up each row's views once when the holder is created, and binding reuses them. icon is
     * the cover image and is also the row's tap target.
     */
    public static class AudioViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        private final ImageView icon;
        public TextView title;
        public TextView progressText;
        public TextView duration;
        public TextView author;
        public ImageView downloadIcon;
        public ImageView playIcon;
        public TextView timeLeft;
        public TextView deleteButton;
        public ImageView retryIcon;
        public CircularProgressIndicator progressIndicator;
        public ProgressBar progressBar;
        public FrameLayout frame;
        SwipeLayout swipeLayout;

        ImageView getIcon() {
            return icon;
        }

        public AudioViewHolder(View v) {
            super(v);
            view = v;
            icon = v.findViewById(R.id.abookimage);
            title = v.findViewById(R.id.Audiobooktitle);
            progressText = v.findViewById(R.id.audiobookprogress);
            duration = v.findViewById(R.id.duration);
            author = v.findViewById(R.id.audiobookauthor);
            timeLeft = v.findViewById(R.id.timeLeftView);
            downloadIcon = v.findViewById(R.id.downloadIcon);
            playIcon = v.findViewById(R.id.playIcon);
            retryIcon = v.findViewById(R.id.retryIcon);
            swipeLayout = v.findViewById(R.id.swipe);
            progressIndicator = v.findViewById(R.id.circular_progress);
            progressBar = v.findViewById(R.id.linear_progress);
            frame = v.findViewById(R.id.frameId);
            deleteButton = v.findViewById(R.id.delete);

        }

    }

    @Override
    public void setItemHighlight(View itemView, boolean highlighted) {
        // Gray for a highlighted row, transparent otherwise.
        itemView.setBackgroundColor(highlighted ? Color.GRAY : Color.TRANSPARENT);
    }

    @Override
    public void onBindViewHolder(final AudioViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        AudioBooks audiobook = audioBooks.get(position);
        Log.i("CustomAdapter", "onBindViewHolder: size of list " + audioBooks.size());
        final String audioUrl = audiobook.getAudioUrl();
        final String fileName = audiobook.fileName;
        // Downloaded chapter at <storage dir>/<bookId>/<fileName>; dirPath below is its parent
        // folder, which the download writes into.
        final File chapterFile = new File(AppUtils.getStorageDir(context).getAbsolutePath() +
                File.separator + book.getBookId(), fileName);
        final String dirPath = new File(AppUtils.getStorageDir(context).getAbsolutePath(),
                book.getBookId()).getAbsolutePath();

        // Second per-chapter file at audio/<bookId>/ under the app files dir, with the same name
        // as chapterFile; tapping opens the player only when it exists.
        File decryptedDir = new File(context.getFilesDir(),"audio"+ File.separator + book.getBookId());
        final File decryptedFile = new  File(decryptedDir.getAbsolutePath(),chapterFile.getName());

        // Read under one fixed key, so every row shows the same duration.
        int chapterDuration = PreferenceHelper.getInt(context,"ChapDuration","") ;


        holder.title.setText(audiobook.getTitle());

        // Milliseconds to whole minutes: 300000 shows "5", and 359999 also shows "5".
        holder.duration.setText(chapterDuration / 1000 / 60 + "");
        holder.author.setText("By " + book.getAuthor());

        //initial setup

        //set book image
        if (book.getCoverFile().exists()) {
            // The cover loads only when its file is on disk; otherwise this bind leaves the icon's
            // image unchanged.
            Picasso.get().load(Uri.fromFile(book.getCoverFile())).into(holder.getIcon());
        }

        // A downloaded chapter with no recorded progress shows as downloaded, without progress
        // figures.
        if (audiobook.progress == 0 && chapterFile.exists()) {
            if (!chapterFile.exists() && !decryptedFile.exists()) {
                System.out.print("outfile does not exist!!!");
                System.out.print("outfile in Custom Adapter: " + decryptedFile);
            } else {
                showDownloaded(holder);

            }
        }

        // Neither file is on disk, so the row gets the download look.
        if (!chapterFile.exists() && !decryptedFile.exists() ) {
            showDownloading(holder);
        }


        final int duration = audiobook.duration;
        // A downloaded chapter with saved progress also gets its progress bar and time left, from
        // the chapter's own duration.
        if (audiobook.progress != 0 && chapterFile.exists()) {
            System.out.print("Database has updated " + fileName + " with " + audiobook.progress);

            showDownloaded(holder);

            updateProgress(audiobook.progress, duration, holder);
        }
        //create onClickListener for recycler view items



        holder.getIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The listener hears every tap, including taps the one-second debounce below then
                // drops.
                itemClickListener.onItemClick(position);
                // lastClick is shared by all rows: after a tap at 5000 ms, a tap on any row at
                // 5600 ms is ignored and one at 6100 ms is accepted.
                if (SystemClock.elapsedRealtime() - lastClick < 1000) {
                    return;
                }
                lastClick = SystemClock.elapsedRealtime();

                // With neither file, the chapter downloads into dirPath. With only chapterFile
                // present, a tap does nothing beyond notifying the listener.
                if(!decryptedFile.exists() && !chapterFile.exists()){
                    startDownload(audioUrl, dirPath, fileName, holder, chapterFile);
                }
                else if (decryptedFile.exists()) {
                    // Stops a second launch from this icon; the next bind re-enables it.
                    holder.getIcon().setClickable(false);
                    System.out.println("You clicked on recycleritem " + position);
                    showDownloaded(holder);
                    bundle = new Bundle();
                    Intent intent = new Intent(context, AudioBookPlayerActivity.class);
                    // The cast needs audioBooks to be an ArrayList of Parcelable items, or it
                    // throws ClassCastException. The player gets the whole list plus this row's
                    // Position.
                    bundle.putParcelableArrayList("AudioBookSections", (ArrayList<? extends Parcelable>) audioBooks);
                    bundle.putSerializable("AudioBookDetails", book);
                    bundle.putString("AudioBookKey", book.getKey(context,userSession));
                    bundle.putSerializable("ChapFilePath", chapterFile);
                    // Book and session are also passed as JSON strings under the reader's extra
                    // keys.
                    bundle.putString(ReaderActivity.BOOK_EXTRA,new Gson().toJson(book));
                    bundle.putString(ReaderActivity.USER_EXTRA,new Gson().toJson(userSession));
                    decryptedFilePath = decryptedFile;
                    bundle.putSerializable("decryptedfilepathlist",decryptedFilePath);

                    bundle.putInt("Position", position);
                    bundle.putString("EncryptKey",userSession.encryptKey);
                    intent.putExtras(bundle);

                    context.startActivity(intent);

                }

            }
        });


//      create swipe layout for deleting files
        // drag and pull
        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

        // A recycled holder may come from another row, so swipe is set for this chapter's files.
        if (!decryptedFile.exists() && !chapterFile.exists()) {
            // disable swipe click for non-downloaded files
            holder.swipeLayout.setRightSwipeEnabled(false);
        } else {
            holder.swipeLayout.setRightSwipeEnabled(true);
        }

        // Dragging from the right edge reveals the bottom view that holds the delete button.
        holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.swipeLayout.findViewById(R.id.swipe_bottom));


        // how to listen for an open event. after that, users can then delete files
        holder.swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout layout) {

            }

            @Override
            public void onStartClose(SwipeLayout layout) {

            }

            @Override
            public void onUpdate(SwipeLayout layout, int xOffset, int yOffset) {

            }

            @Override
            public void onHandRelease(SwipeLayout layout, float left, float right) {

            }

            // The delete handler is attached each time the row opens and uses this binding's files
            // and position.
            @Override
            public void onOpen(SwipeLayout layout) {


                // what happens on open event of swipe layout
                // remove file on delete click
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            removeFiles(chapterFile, decryptedFile, holder,position);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A failure while resolving canonical paths is shown with its message.
                            Toast.makeText(context, "Not deleted :" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            @Override
            public void onClose(SwipeLayout layout) {

            }
        });




    }


    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.viewholder_audiolistitem,
                        viewGroup, false);
        // Everything that uses context depends on this line, so none of it can run before the
        // first holder is created; the casts to Activity require the parent's context to be one.
        context = viewGroup.getContext();
        return new AudioViewHolder(v);
    }

    /**
     * Not-downloaded look: the download icon is shown, the spinner, progress bar, time left and
     * play icon are hidden, and the cover is tinted gray.
     */
    public void showNotDownloaded(AudioViewHolder holder) {
        holder.retryIcon.setVisibility(View.GONE);
        holder.downloadIcon.setVisibility(View.VISIBLE);

        holder.downloadIcon.setBackgroundTintMode(PorterDuff.Mode.SRC_ATOP);
        holder.progressIndicator.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.INVISIBLE);
        holder.timeLeft.setVisibility(View.INVISIBLE);
        holder.getIcon().setImageTintMode(PorterDuff.Mode.SRC_ATOP);
        holder.author.setTextColor(context.getResources().getColor(R.color.lightgray));
        holder.playIcon.setVisibility(View.GONE);
        holder.getIcon().setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.dark_mild_gray)));
    }

    /**
     * Downloaded look: the play icon and linear progress bar are shown, and the download, retry
     * and spinner views are hidden; timeLeft visibility is not changed here.
     */
    public void showDownloaded(AudioViewHolder holder) {
        holder.retryIcon.setVisibility(View.GONE);
        holder.downloadIcon.setVisibility(View.GONE);
        holder.progressIndicator.setVisibility(View.GONE);
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.getIcon().setImageTintMode(PorterDuff.Mode.SRC_ATOP);
        holder.author.setTextColor(context.getResources().getColor(R.color.lightgray));
        holder.playIcon.setVisibility(View.VISIBLE);
        holder.getIcon().setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.dark_mild_gray)));
    }

    /**
     * Failed look: only the retry icon shows, and the author line becomes a red retry prompt until
     * the next bind restores "By <author>".
     */
    public void showDownloadFailed(AudioViewHolder holder) {
        holder.progressIndicator.setVisibility(View.GONE);
        holder.getIcon().setImageTintMode(PorterDuff.Mode.SRC_ATOP);
        holder.downloadIcon.setVisibility(View.GONE);
        holder.playIcon.setVisibility(View.GONE);
        holder.retryIcon.setVisibility(View.VISIBLE);
        holder.author.setText("Retry Download...");
        holder.author.setTextColor(context.getResources().getColor(R.color.red));

        holder.downloadIcon.setBackgroundTintMode(PorterDuff.Mode.SRC_ATOP);


    }

    /**
     * Used for rows with nothing on disk and when a retry begins. It leaves the download and retry
     * icons' visibility and the spinner as they are; startDownload is what shows the spinner.
     */
    public void showDownloading(AudioViewHolder holder) {
        holder.getIcon().setImageTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.dark_mild_gray)));// tint the cover icon grey
        holder.progressBar.setVisibility(View.INVISIBLE);
        holder.getIcon().setImageTintMode(PorterDuff.Mode.SRC_ATOP);
        holder.playIcon.setVisibility(View.GONE);
        holder.author.setTextColor(context.getResources().getColor(R.color.lightgray));
        holder.downloadIcon.setBackgroundTintMode(PorterDuff.Mode.SRC_ATOP);

    }




    @Override
    public int getItemCount() {
        // One row per chapter in audioBooks.
        return audioBooks.size();
    }
}
