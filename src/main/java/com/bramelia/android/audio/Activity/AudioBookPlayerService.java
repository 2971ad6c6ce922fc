package com.bramelia.android.audio.Activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.bramelia.android.audio.Model.AudioBooks;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector;
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerNotificationManager;
import com.google.android.exoplayer2.upstream.DefaultDataSource;

import crypto.BookFileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import model.Book;

import app.util.AppUtils;
import app.util.TlsSocketFactory;

/**
 * Started service that builds one playlist from a book's audio files and drives the player, the
 * media session and the playback notification. Every field it reads comes from the extras given to
 * onStartCommand.
 */
public class AudioBookPlayerService extends Service {
    private final IBinder binder = new PlayerBinder();
    private MediaSessionCompat mediaSession;
    private MediaSessionConnector mediaSessionConnector;
    private ExoPlayer player;
    private PlayerNotificationManager notificationManager;
    List<AudioBooks> sections;
    private Book details;
    private File outFile;
    // encrypt and audiobook keystring
    String audioBookKey;
    String encryptKey;
    ConcatenatingMediaSource concatenatingSource;
    public Context context =this;
    /**
     * Handed to clients by onBind. getPlaylist returns null until initPlayer has run.
     */
    public class PlayerBinder extends Binder {
        public AudioBookPlayerService getService() {
            return AudioBookPlayerService.this;
        }
        public ConcatenatingMediaSource getPlaylist() {
            return concatenatingSource;
        }
    }


    /**
     * Preparer registered with the session connector. Every callback here only logs or does
     * nothing: onCommand returns false and getSupportedPrepareActions returns 0.
     */
    MediaSessionConnector.PlaybackPreparer playbackPreparer = new MediaSessionConnector.PlaybackPreparer() {
        @Override
        public boolean onCommand(Player player, String action, Bundle extras, ResultReceiver cb) {

            return false;
        }

        @Override
        public long getSupportedPrepareActions() {
            return 0;
        }


        @Override
        public void onPrepare(boolean playWhenReady) {

            System.out.print("onPreparing...");
        }

        @Override
        public void onPrepareFromMediaId(String mediaId, boolean playWhenReady, Bundle extras) {

            System.out.print("onPreparing..." + "mediaId" +  mediaId);


        }

        @Override
        public void onPrepareFromUri(Uri uri, boolean playWhenReady, Bundle extras) {

        }

        @Override
        public void onPrepareFromSearch(String query, boolean playWhenReady, Bundle extras) {

        }

    };

    /**
     * Downloads and decodes an image over HTTPS using the app's TLS socket factory. Returns null
     * when the URL cannot be read, the TLS setup fails or the bytes do not decode.
     */
    public static Bitmap loadBitmap(String url) {
        Bitmap bm = null;
        try {
            URL aURL = new URL(url);
            HttpsURLConnection conn = (HttpsURLConnection) aURL.openConnection();
            conn.setSSLSocketFactory(new TlsSocketFactory());
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bm = BitmapFactory.decodeStream(is);

        } catch (IOException e) {
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            e.printStackTrace();
        }

        return bm;
    }



    /**
     * Every call gives the same description, built from the book details, and the icon is decoded
     * from the local cover file.
     */
    public static MediaDescriptionCompat buildMediaDescription(Player player, Book details) {

        // the cover is a local file, so it is decoded from disk
        return new MediaDescriptionCompat.Builder()
                .setMediaId(details.getId())
                .setIconBitmap(BitmapFactory.decodeFile(details.getCoverFile().getAbsolutePath()))
                .setTitle(details.getTitle())
                .setSubtitle(details.getAuthor())
                .build();
    }

    /**
     * Acts only while a player exists. It releases the player, detaches the connector and the
     * notification manager, then drops the reference so that the next initPlayer builds a fresh
     * player. Detaching the notification manager cancels a posted notification, whose listener
     * runs this once more before the reference is dropped (a second release has no effect).
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            // Release the mediaSession

            mediaSession.release();
            mediaSessionConnector.setPlayer(null);
            notificationManager.setPlayer(null);
            player = null;
        }
    }

    /**
     * The channel must exist before startForeground on Android 8+. Creating a channel whose id
     * already exists only updates it, so repeated calls are harmless. The id matches the one the
     * notification manager uses in initPlayer.
     */
    private void startForegroundNotification(int id, boolean ongoing)
    {
        // Channel ID, Channel Name, importance (IMPORTANCE_LOW: shown, without sound)
        NotificationChannel chan = new NotificationChannel("playback_channel",
                "My Background Service", NotificationManager.IMPORTANCE_LOW);
        NotificationManager service = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        service.createNotificationChannel(chan);

        // Build the notification to go on the banner
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "playback_channel");
        Notification notification = notificationBuilder.setOngoing(ongoing)
                .setContentTitle("service")
                .build();
        startForeground(id, notification);
    }


    /**
     * Requires details, sections, mediaSession and mediaSessionConnector to be set first. Each
     * file under the storage folder for the book id becomes one playlist entry, and its
     * decrypted copy is made on first play; a file that fails to decrypt is left out.
     */
    private void initPlayer() {
        Log.i("TAG", "startPlayer created");

        player = new ExoPlayer.Builder(this).build();

        // Create a factory for data sources for reading from the file system
        DefaultDataSource.Factory dataSourceFactory =
                new DefaultDataSource.Factory(context);


        concatenatingSource = new ConcatenatingMediaSource();

        // here to find all the local files and make use them to be playlist also making sure all files that exist are set to
        // playlist when playing the book for the first time

        // The folder holding the downloaded encrypted files.
        File downloadDir = new File(AppUtils.getStorageDir(context).getAbsolutePath(), details.getBookId());
        File[] files = new File[sections.size()];

        // listFiles returns null when the folder is missing (then there is no file to play), and
        // it gives no ordering guarantee, hence the sort below.
        files = downloadDir.listFiles();
        if (files == null) files = new File[0];
        // Names compare as strings, so "10.mp3" sorts before "2.mp3". File names need equal-width
        // numbering for the playlist order to follow the book.
        if(files != null)
                //sort only when there is more than one file
            if(files.length > 1)
                // sort array files
                Arrays.sort(files, new Comparator<File>()
                {
                    public int compare(File o1, File o2)
                    {
                        return o1.getName().compareTo(o2.getName());
                    }
                });

        System.out.println("file length: " + files.length);
        System.out.println("audioSection size: " + sections.size());


        for (int i=0; i < files.length; i++) {
            System.out.print("List of files that exist from SERVICE --- ");
            // Provide the path to the file
            File decryptedDir = new File(context.getFilesDir(), "audio" + File.separator + details.getBookId());
            File decryptedFile = new File(decryptedDir.getAbsolutePath(), files[i].getName());
            // Providing the initial encrypted file
            File encryptedFile = new File(AppUtils.getStorageDir(context).getAbsolutePath() + File.separator + details.getBookId(), files[i].getName());

                //this block is where decrypting happens in the service
                    System.out.println("outfile in for loop " + decryptedFile);
                    System.out.println("newfiledir in for loop " + encryptedFile);
                   // Decrypts only when no decrypted copy exists yet and the encrypted file is
                   // present, so later plays skip decryption.
                   if (decryptedFile.exists() ==false && encryptedFile.exists()) {
                       System.out.println("Decrypting in service...");
                       Toast.makeText(context,"Book is Decrypting...Please Wait",Toast.LENGTH_LONG).show();
                       try{
                           this.outFile = BookFileUtils.decryptFile(context, details.getBookId(), encryptedFile, audioBookKey, encryptKey);
                       } catch (Exception e) {
                           e.printStackTrace();
                           Log.e("TAG", "Error decryptfile");
                           continue;
                       }
                       ProgressiveMediaSource.Factory mediaSourceFactory;
                       ProgressiveMediaSource mediaSource;

                       mediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);
                       mediaSource = mediaSourceFactory.createMediaSource(MediaItem.fromUri(Uri.fromFile(this.outFile)));

                       concatenatingSource.addMediaSource(mediaSource);

                   // this block of code starts checking if there are files available for concatenating source
                   }
                    else if (decryptedFile.exists()){

                this.outFile = decryptedFile;
                System.out.print("decryptedPath in concatenatingMediaSource: " + this.outFile);
                ProgressiveMediaSource.Factory mediaSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactory);

                ProgressiveMediaSource mediaSource = mediaSourceFactory.createMediaSource(MediaItem.fromUri(Uri.fromFile(this.outFile)));

                        concatenatingSource.addMediaSource(mediaSource);
                   }
        // this tag test how many file part are in the concantenatingMediaSource array list.
        System.out.print("concantenatingMediaSource size:" + concatenatingSource.getSize());

                System.out.println("for loop carried out!");

            System.out.print("decryptedPath in concatenatingMediaSource in for loop OUTSIDE: " + this.outFile);
        }

        //this block is to send the mediasource for concatenating

        player.setMediaSource(concatenatingSource);

        player.prepare();
        player.setPlayWhenReady(true);

        // Notification Manager

        notificationManager = new PlayerNotificationManager.Builder(context, 101, "playback_channel")
                .setMediaDescriptionAdapter(new PlayerNotificationManager.MediaDescriptionAdapter() {
                    @Override
                    public CharSequence getCurrentContentText(Player player) {
                        return "by " +details.getAuthor();
                    }

                    @Override
                    public Bitmap getCurrentLargeIcon(Player player, PlayerNotificationManager.BitmapCallback callback) {

                        return BitmapFactory.decodeFile(details.getCoverFile().getAbsolutePath());
                    }

                    @Override
                    public CharSequence getCurrentContentTitle(Player player) {

                        return sections.get(player.getCurrentMediaItemIndex()).getTitle();
                    }


                    @Override
                    public PendingIntent createCurrentContentIntent(Player player) {
                        Intent resultIntent = new Intent(AudioBookPlayerService.this, AudioBookPlayerActivity.class);

                        int intentFlags;
                        // Android 12 (API 31) and later reject a PendingIntent that sets neither
                        // FLAG_IMMUTABLE nor FLAG_MUTABLE.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                            intentFlags = PendingIntent.FLAG_IMMUTABLE;
                        } else {
                            intentFlags = PendingIntent. FLAG_UPDATE_CURRENT;
                        }

                        return PendingIntent.getActivity(AudioBookPlayerService.this, 0, resultIntent, intentFlags);
                    }


                })
                .setNotificationListener(new PlayerNotificationManager.NotificationListener() {
                    @Override
                    public void onNotificationPosted(int notificationId, Notification notification, boolean ongoing) {
                        // On API 26+ the channel is created and a placeholder foreground
                        // notification shown first. The player notification then replaces it under
                        // the same id.
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            startForegroundNotification(notificationId, ongoing);
                        }
                        AudioBookPlayerService.this.startForeground(notificationId, notification);



                    }

                    @Override
                    public void onNotificationCancelled(int notificationId, boolean dismissedByUser) {
                        AudioBookPlayerService.this.releasePlayer();
                        AudioBookPlayerService.this.stopSelf();

                    }
                }).build();


        // Returns the same book-level description for every window index.
        TimelineQueueNavigator queueNavigator = new TimelineQueueNavigator(mediaSession){
            @Override
            public MediaDescriptionCompat getMediaDescription(Player player, int windowIndex) {
                return buildMediaDescription(player, details);
            }
        };


        notificationManager.setPlayer(player);
        notificationManager.setMediaSessionToken(mediaSession.getSessionToken());

        notificationManager.setUseNextAction(true);
        notificationManager.setUsePreviousAction(true);
        notificationManager.setUsePlayPauseActions(true);

        mediaSessionConnector.setQueueNavigator(queueNavigator);

        // Set playback preparer
        mediaSessionConnector.setPlaybackPreparer(playbackPreparer);

        mediaSessionConnector.setPlayer(player);

        mediaSession.setActive(true);

    }
    /**
     * Builds the player lazily. This works only after onStartCommand has set the extras and the
     * session, because initPlayer dereferences them.
     */
    public ExoPlayer getPlayer() {
        if (player == null) {
            initPlayer();
        }
        return player;
    }
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Activate the session
            if (mediaSession != null) {
                mediaSession.setActive(true);
            }
            System.out.println("AudioPlayerService created");

    }
    /**
     * The session is turned off before the player is released.
     */
    @Override
    public void onDestroy() {
        // Release the  player
            if (mediaSession != null) {
                mediaSession.setActive(false);
            }
           releasePlayer();
           stopSelf();
        super.onDestroy();
    }


    /**
     * The extras overwrite the fields on every start. The session and player are built only while
     * the player is null, so a later start keeps the current playlist.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("TAG", "onStartCommand created");
        // A sticky restart brings no intent, so nothing to play.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        sections = intent.getParcelableArrayListExtra("AudioBookSections");
        details = (Book) intent.getSerializableExtra("AudioBookDetails");
        outFile = (File) intent.getSerializableExtra("Outfile");
        audioBookKey = intent.getStringExtra("AudioBookey");
        encryptKey = intent.getStringExtra("EncryptKey");
        if (player == null) {

            mediaSession = new MediaSessionCompat(this, this.getPackageName());
            mediaSessionConnector = new MediaSessionConnector(mediaSession);

            initPlayer();
        }
        return START_STICKY;
    }

    /**
     * Removing the app's task stops playback and the service.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        releasePlayer();
        stopSelf();
    }
}
