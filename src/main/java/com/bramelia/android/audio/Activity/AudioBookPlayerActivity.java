/*
 * Plays an audiobook on this screen through a player that belongs to a bound service, with cover
 * art, book and chapter titles, a speed control and a sleep timer. onCreate reads the user, book,
 * sections, start index and keys from the intent. It passes most of them to the player service,
 * starts that service and binds to it. When the binding arrives, onServiceConnected stores the
 * service and its playlist and reruns setupPlayer, which only does real work once serviceBound is
 * true: it takes the service's player, seeks, applies the saved speed, adds a listener and logs a
 * usage document to Firestore. Speed choices are kept in shared preferences, while the sleep timer
 * runs in a separate service whose countdown broadcasts update countdownView through
 * countdownReceiver.
 */
package com.bramelia.android.audio.Activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.lifecycle.ViewModelProvider;

import com.bramelia.android.audio.Model.AudioBooks;
import com.bramelia.android.reader.Activities.ReaderActivity;
import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import resources.R;
import app.util.AppUtils;
import app.util.PreferenceHelper;

import model.Book;
import session.UserSession;
import subscription.SubscriptionViewModel;
import viewmodel.ChapterViewModel;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The two bottom sheets report their choices back to this screen through onSpeedSelected and
 * onTimerSelected, which come from the listener interfaces implemented here.
 */
public class AudioBookPlayerActivity extends AppCompatActivity
        implements PlaybackSpeedSheet.SpeedSelectionListener, SleepTimerSheet.TimerSelectionListener {

    private static final String TAG = "AudioBookPlayerActivity";
    /**
     * Set true in onServiceConnected and false on disconnect and in onDestroy; setupPlayer skips
     * everything except reading the chapter id while it is false.
     */
    private boolean serviceBound = false;
    private TextView countdownView;
    private TextView chapterTitle;
    private PlayerControlView playerControl;
    /**
     * Not created here: it is the service's player, fetched in setupPlayer, so it stays null until
     * the service is bound, and releasePlayer nulls it again.
     */
    private ExoPlayer player;
    /**
     * Kept so the same listener object can be removed before a new one is added and again in
     * onDestroy.
     */
    private Player.Listener playerListener;
    private boolean autoPlay = true;
    private ChapterViewModel chapterViewModel;
    private SubscriptionViewModel subscriptionViewModel;
    /**
     * Written by releasePlayer and by the READY branch of the listener.
     */
    private int savedWindowIndex = 0;
    private long savedPosition = 0;
    private ImageView coverImage;
    private TextView titleView;
    private LinearLayout controlsLayout;

    public UserSession userSession;
    File chapFile;
    public File decryptedFile;
    List<AudioBooks> sections;
    Book bookInfo;
    /**
     * Index into sections from the "Position" extra, defaulting to 0; it selects the first chapter
     * title and the first seek.
     */
    int startPosition;
    Book bookDetails;
    ImageView artView;
    File [] chapterFiles;
    Button speedButton;
    ImageButton timerButton;
    PlaybackSpeedSheet speedSheet;
    SleepTimerSheet timerSheet;
    Intent timerIntent;
    public AudioBookPlayerService playerService;
    Intent serviceIntent;
    /**
     * Passed straight through to the player service in the start bundle.
     */
    String encryptKey;
    String audioBookKey;
    Boolean flag = false;

    /**
     * Used only by setupPlayer to add one document per bound run.
     */
    FirebaseFirestore db = FirebaseFirestore.getInstance();
    String currentChapter;

    /**
     * Success and failure callbacks for the Firestore add in setupPlayer; both only log.
     */
    private static void logDocumentWritten(DocumentReference documentReference) {
        Log.d(TAG, "DocumentSnapshot written with ID: " + documentReference.getId());
    }
    private static void logFailure(Exception e) {
        Log.d(TAG, "Error adding document", e);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // A window feature has to be requested before content is set, so this call comes before
        // super.onCreate and setContentView.
        supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_book_player);
        // Forces the light theme whatever the system setting is.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        Bundle extra = getIntent().getExtras();
        // With no extras the activity finishes at once and none of the fields below get set, so
        // onDestroy only unbinds when serviceIntent is non-null.
        if(extra != null) {
            userSession = new Gson().fromJson(extra.getString(ReaderActivity.USER_EXTRA), UserSession.class);

            bookInfo = new Gson().fromJson(extra.getString(ReaderActivity.BOOK_EXTRA), Book.class);


            // Registered here so that later unregister/register pairs in onTimerSelected have a
            // receiver to remove; unregistering a receiver that is not registered throws
            // IllegalArgumentException.
            registerReceiver(countdownReceiver,
                    new IntentFilter("com.bramelia.android.audio.countdown_br"));

            timerIntent = new Intent(this, AudioBookTimerService.class);

            subscriptionViewModel = new ViewModelProvider(this).get(SubscriptionViewModel.class);

            chapterViewModel = new ViewModelProvider(this).get(ChapterViewModel.class);
            artView = findViewById(R.id.artView);
            playerControl = findViewById(R.id.playerControl);
            coverImage = findViewById(R.id.coverImage);
            titleView = findViewById(R.id.titleView);
            chapterTitle = findViewById(R.id.chapterTitle);
            countdownView = findViewById(R.id.countdownView);
            speedButton = findViewById(R.id.speedButton);
            timerButton = findViewById(R.id.timerButton);

            controlsLayout = findViewById(R.id.controlsLayout);
            // These values are read from the intent directly rather than from the extras bundle,
            // and their key names have to match those used by the caller.
            chapFile = (File) getIntent().getSerializableExtra("ChapFilePath");
            bookDetails = (Book) getIntent().getSerializableExtra("AudioBookDetails");
            sections = getIntent().getParcelableArrayListExtra("AudioBookSections");
            startPosition = getIntent().getIntExtra("Position", 0);
            audioBookKey = getIntent().getStringExtra("AudioBookKey");
            encryptKey = getIntent().getStringExtra("EncryptKey");
            decryptedFile = (File) getIntent().getSerializableExtra("decryptedfilepathlist");
            // bookDetails must be non-null here; its cover file feeds both Picasso (coverImage)
            // and the bitmap loaded below for artView.
            Uri albumUri = Uri.fromFile(bookDetails.getCoverFile());
            Picasso.get().load(albumUri).into(coverImage);
            titleView.setText(bookDetails.getTitle());
            // startPosition must be a valid index into sections, otherwise get throws.
            chapterTitle.setText(sections.get(startPosition).getTitle());

            androidx.appcompat.app.ActionBar ab = getSupportActionBar();
            ab.setDisplayShowHomeEnabled(true);
            ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.primaryColor)));
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(bookDetails.getTitle());
            // The chapter directory is the app's book directory plus the book title;
            // File.listFiles returns null if that path is not a directory.
            File directory = new File(AppUtils.getBookDirectory(this).getAbsolutePath(), bookDetails.getTitle());
            chapterFiles = new File(directory.toString()).listFiles();

            // Stays null if getBitmap throws, and Glide is then given a null model.
            Bitmap bitmap = null;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.fromFile(bookDetails.getCoverFile()));
                Log.d(TAG, bookInfo.getCoverFile().toString());

            } catch (IOException e) {
                e.printStackTrace();
                Log.d(TAG,e.getMessage());
            }
            Glide.with(this).load(bitmap).into(artView);

            controlsLayout.setVisibility(View.VISIBLE);
            // The same intent is used to start and to bind, so both reach the same service with
            // the same extras.
            serviceIntent = new Intent(this, AudioBookPlayerService.class);


            // Carries the start index, sections, book, output file and both keys to the service
            // under these exact key names.
            Bundle bundle = new Bundle();
            bundle.putInt("position", startPosition);
            bundle.putParcelableArrayList("AudioBookSections", (ArrayList<? extends Parcelable>) sections);
            bundle.putSerializable("AudioBookDetails", bookDetails);
            bundle.putSerializable("Outfile",decryptedFile);
            bundle.putString("AudioBookey", audioBookKey);
            bundle.putString("EncryptKey", encryptKey);
            serviceIntent.putExtras(bundle);


            // Android O and later require startForegroundService for a service that will run in
            // the foreground; older versions use startService.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(serviceIntent);
            } else {
                startService(serviceIntent);
            }


            // The binding completes asynchronously; onServiceConnected then sets serviceBound and
            // reruns setupPlayer.
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);

            // On first creation the player is still null and the service is not yet bound, so this
            // call only reads the chapter id.
            if(this.player==null)
            setupPlayer();

        } else finish();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.audio_book_menu, menu);
        return true;
    }

    /**
     * Returns "" when nothing was saved; otherwise a value such as "1.5x" written by saveSpeed.
     */
    public static String getSavedSpeed(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("sharedPrefs", MODE_PRIVATE);
        return prefs.getString("speed", "");
    }

    /**
     * Saves state and releases only when the player exists and is playing, and clears the field
     * so later calls skip this. It always finishes the activity.
     */
    private void releasePlayer() {
        if (this.player != null && this.player.isPlaying()) {
            autoPlay = player.getPlayWhenReady();
            // These values are captured only when the player is still playing at the moment of
            // release.
            savedPosition = player.getCurrentPosition();
            savedWindowIndex = player.getCurrentMediaItemIndex();
            player.stop();
            player.release();
            player = null;
        }
        finish();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The sleep timer service is stopped whenever this screen is destroyed, whether or not a
        // timer was set.
        Intent timer = new Intent(this, AudioBookTimerService.class);
        stopService(timer);
        // Bound only when onCreate had extras.
        if (serviceIntent != null)
            unbindService(serviceConnection);
        // Cleared here as well as in onServiceDisconnected, because unbinding by the client does
        // not call onServiceDisconnected.
        serviceBound = false;
        Log.i(TAG, "Stopped service");
        if (playerListener != null)
            player.removeListener(playerListener);
        releasePlayer();
    }

    boolean restored = false;
    /**
     * Called from onCreate, onResume and onServiceConnected, so it can run more than once per
     * screen. Only currentChapter is read while unbound. Each bound run attaches the controls, a
     * listener in place of the one an earlier run added (onDestroy removes it), and one Firestore
     * document.
     */
    private void setupPlayer() {

        //Get current chapter id
        currentChapter = PreferenceHelper.getString(this, "ChapID", "");

        // playerService is non-null only after onServiceConnected, which is also where
        // serviceBound becomes true.
        if (serviceBound) {


            //Set up the player
            this.player = playerService.getPlayer();
            this.player.getCurrentMediaItemIndex();
            // Attaches the on-screen controls to the service's player, so they drive playback in
            // the service.
            playerControl.setPlayer(this.player);
            // Makes playback start as soon as the player is ready; a resume after onPause also
            // restarts playback this way.
            this.player.setPlayWhenReady(true);
            // onCreate shows this layout, and it is hidden again once the bound player is
            // attached.
            controlsLayout.setVisibility(View.GONE);

            Log.i("Position", String.valueOf(startPosition));
            // Seeks to the section's stored lastPosition unless the player is already playing and
            // sits at startPosition. The seek is further limited to startPosition below
            // playlist.getSize().
            if (!(this.player.isPlaying() && this.player.getCurrentMediaItemIndex() == startPosition)) {
                // playlist is the binder's playlist at this point; before binding it is the empty
                // source created by the field initializer.
                System.out.print("Conctenating Media Source size: " + playlist.getSize());

                if (startPosition < playlist.getSize())
                    this.player.seekTo(startPosition, sections.get(startPosition).lastPosition );
            } else {
                // Already playing the wanted section, so the seek keeps the current position
                // instead of going back to the stored one.
                this.player.seekTo(startPosition, this.player.getCurrentPosition());
            }

            // Example: a saved "1.5x" sets the button text to "1.5x", stripSpeedSuffix gives "1.5"
            // and the player runs at 1.5f.
            if (!getSavedSpeed(this).equals("")) {
                String speed = getSavedSpeed(this);
                speedButton.setText(speed);
                float speedFloat = Float.parseFloat(stripSpeedSuffix(speed));
                PlaybackParameters params = new PlaybackParameters(speedFloat);
                this.player.setPlaybackParameters(params);
            }

            // Speed Sheet for changing the playback speed
            speedButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // The sheet receives the current button text under "speedbutton"; click
                    // listeners are replaced on each bound run.
                    Bundle bundle = new Bundle();
                    bundle.putString("speedbutton", speedButton.getText().toString());
                    speedSheet = new PlaybackSpeedSheet();
                    speedSheet.setArguments(bundle);
                    speedSheet.show(getSupportFragmentManager(), "speedBottomSheet");
                }
            });

            // A new timer sheet is created on each click; onTimerSelected later dismisses
            // whichever one is current.
            timerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timerSheet = new SleepTimerSheet();
                    timerSheet.show(getSupportFragmentManager(), "timerBottomSheet");
                }
            });

            System.out.println("Current current player position::  " + this.player.getCurrentPosition());

            // Removing the earlier listener first stops repeated setupPlayer runs from stacking
            // listeners on the shared player.
            if (playerListener != null)
                this.player.removeListener(playerListener);
            this.player.addListener(playerListener = new Player.Listener() {
                @Override
                public void onTimelineChanged(Timeline timeline, int reason) {
                    System.out.print("onTimelineChamgedplayer is playing/pausing: " + player.getCurrentPosition() + "CURRENTINDEX: " + player.getCurrentMediaItemIndex());
                }

                @Override
                public void onPlayerError(PlaybackException error) {
                    Player.Listener.super.onPlayerError(error);
                    // The service is used as the Toast context.
                    Toast.makeText(playerService, error.getMessage(), Toast.LENGTH_LONG).show();
                    Log.e(TAG, "TYPE_SOURCE: " + error.getMessage());
                }

                @Override
                public void onTracksChanged(Tracks tracks) {
                    Player.Listener.super.onTracksChanged(tracks);
                    // Jump to the stored position of the current section
                    player.seekTo(sections.get(player.getCurrentMediaItemIndex()).lastPosition);
                }

                @Override
                public void onPlaybackStateChanged(int state) {
                    Player.Listener.super.onPlaybackStateChanged(state);

                    // Stopping the player, either after a chapter ends or when the sleep timer
                    // finishes, leads to IDLE; the second IDLE branch below then calls
                    // releasePlayer, which finishes the screen.
                    if(state == Player.STATE_IDLE){
                        System.out.print("Exoplayer stopped!");
                    }

                    // stop() moves the player to IDLE. Because it is no longer playing,
                    // releasePlayer then skips the release and only calls finish().
                    if(state == Player.STATE_ENDED){
                        System.out.print("Exoplayer ended one chapter!");
                        player.stop();
                    }

                    if(state == Player.STATE_READY)
                    {
                        System.out.print("Exoplayer is playing");
                        // These fields hold the last index and position seen in the READY state.
                        savedWindowIndex = player.getCurrentMediaItemIndex();
                        positionMs = player.getCurrentPosition();
                        durationMs = player.getDuration();

                        // Only logged. Example: position 30000 and duration 120000 give 25.0 +
                        // 0.5, which truncates to 25.
                        int percent = (int) (100d * positionMs / durationMs + 0.5);
                        System.out.print("PROGRESS PERCENT --- "+positionMs+" divided by "+durationMs+" is "+percent);
                        // Progress is saved each time the player gets ready, under the chapterId of
                        // the section at the current index.
                        chapterViewModel.saveProgress((int) durationMs, (int) positionMs, sections.get(savedWindowIndex).chapterId);
                        System.out.print("(READY) totalAudioLength: "+durationMs);
                    }

                    // releasePlayer releases the player only if it is still playing, but it always
                    // calls finish().
                    if(state == Player.STATE_IDLE)
                    {
                        System.out.print("Exoplayer has been stopped");
                        releasePlayer();
                    }

                }

                @Override
                public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {

                // Discontinuities include automatic moves to the next item and seeks, so the title
                // follows the current section index.
                if(player!=null)
                    chapterTitle.setText(sections.get(player.getCurrentMediaItemIndex()).getTitle());
                }

            });

            // Local device time, formatted with the default locale.
            String dateTimeString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());

            //add details to firestore

            int minuteNo = 0;
            // Math.toIntExact needs API 24 (N); on older devices minuteNo stays 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                 // Whole minutes played, for example 185000 ms / 60000 = 3.
                 minuteNo = Math.toIntExact((player.getCurrentPosition()/60000));
            }
            // A new document is built on every bound setupPlayer run, including each resume, so
            // one screen can log several events.
            Map<String, Object> exoplayerData = new HashMap<>();

            exoplayerData.put("OS", "Android");
            exoplayerData.put("app", getString(R.string.app_name));
            // userSession comes from the Gson-parsed user extra, so it must be non-null here.
            exoplayerData.put("user_id", userSession.userId);
            exoplayerData.put("book_id", bookDetails.getBookId());
            exoplayerData.put("chapter_id", currentChapter);
            exoplayerData.put("event_timestamp", dateTimeString);
            exoplayerData.put("minute_no", minuteNo);
            exoplayerData.put("player_speed", speedButton.getText().toString());



            // Add a new document with auto-generated ID
            db.collection("audio_subscription")
                    .add(exoplayerData)
                    .addOnSuccessListener(documentReference -> logDocumentWritten(documentReference))
                    .addOnFailureListener(e -> logFailure(e));

        }
    }
    /**
     * Written in the READY branch of the listener and sent to saveProgress as ints.
     */
    long positionMs = 0;
    long durationMs = 0;
    int windowIndex= 0;


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Removes one trailing 'x': "1.25x" gives "1.25". Null, empty or unsuffixed text is returned
     * unchanged.
     */
    public String stripSpeedSuffix(String speedText) {
        if (speedText != null && speedText.length() > 0 && speedText.charAt(speedText.length() - 1) == 'x')
            return speedText.substring(0, speedText.length() - 1);
        return speedText;
    }

    /**
     * Shares the "sharedPrefs" file and the "speed" key with getSavedSpeed; apply() writes in the
     * background.
     */
    public static void saveSpeed(Context context, String speed) {
        SharedPreferences prefs = context.getSharedPreferences("sharedPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("speed", speed);
        editor.apply();
    }

    @Override
    public void onSpeedSelected(float selectedSpeed) {


        // The sheet is closed half a second later; speedSheet was set by the speed button's click
        // listener.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                speedSheet.dismiss();
            }
        }, 500);

        // The player must already be bound here, or this call throws on null.
        PlaybackParameters params = new PlaybackParameters(selectedSpeed);
        player.setPlaybackParameters(params);

        // Float concatenation gives text such as "1.5x" or "1.0x", which is the same form
        // getSavedSpeed later returns.
        speedButton.setText(selectedSpeed + "x");

        // Persisted so the next bound setupPlayer applies the same speed.
        saveSpeed(this, selectedSpeed + "x");

    }

    @Override
    public void onTimerSelected(int selectedTime) {


        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                timerSheet.dismiss();
            }
        }, 500);


        int timeLeft;



        // Timer codes: -2 takes the time from the duration minus the position, -1 cancels, and any
        // other value is used as given. Only -1 returns before the timer service is started.
        if (selectedTime == -2) {

            Log.i(TAG, "End of Chapter...");

            // The running timer is stopped and the receiver is swapped before a new timer starts,
            // so only one countdown feeds the display.
            stopService(timerIntent);
            unregisterReceiver(countdownReceiver);
            registerReceiver(countdownReceiver,
                    new IntentFilter("com.bramelia.android.audio.countdown_br"));

            // Remaining milliseconds of the current item; for example, duration 600000 and
            // position 150000 give 450000.
            timeLeft = (int) (player.getDuration() - player.getCurrentPosition());
            Log.i(TAG, "player duration " + player.getDuration());
            Log.i(TAG, "timeleft " + timeLeft);
        } else if (selectedTime == -1) {


            // Wrapped because countdownReceiver unregisters itself when a countdown finishes, and
            // unregistering again would throw IllegalArgumentException.
            try {
                unregisterReceiver(countdownReceiver);

                countdownView.setText("");

                registerReceiver(countdownReceiver,
                        new IntentFilter("com.bramelia.android.audio.countdown_br"));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

            // Cancelling stops the timer service and leaves countdownView blank.
            stopService(timerIntent);
            return;
        } else {
            // Any other code is passed to the timer service unchanged as "Time".
            timeLeft = selectedTime;
            Log.i(TAG, "serviceIntert is not null");
            stopService(timerIntent);
            unregisterReceiver(countdownReceiver);
            registerReceiver(countdownReceiver,
                    new IntentFilter("com.bramelia.android.audio.countdown_br"));

        }


        // Both the -2 branch and the plain-value branch reach here after stopping the old timer
        // service.
        timerIntent.putExtra("Time", timeLeft);
        startService(timerIntent);

        Log.i(TAG, "Timer service started");

    }

    /**
     * Turns each countdown broadcast from the timer service into mm:ss text; when the final one
     * arrives, it stops playback.
     */
    private final BroadcastReceiver countdownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getExtras() != null) {

                // Milliseconds left, or 0 if missing. Example: 125000 ms gives 125 s, which
                // becomes 2 minutes and 5 seconds.
                long millisUntilFinished = intent.getLongExtra("countdown", 0);
                long secondsLeft = millisUntilFinished / 1000;
                Log.i(TAG, "Countdown seconds remaining: " + secondsLeft);

                int time = (int) secondsLeft;
                int minutes = time / 60;
                int seconds = time % 60;
                // Zero-padded, so that example shows "02:05".
                String timeLeftTxt = String.format(Locale.getDefault(),"%02d:%02d", minutes, seconds);
                countdownView.setText(timeLeftTxt);
                countdownView.setGravity(Gravity.CENTER);
                // Only the broadcast flagged "isFinished" ends the timer; earlier ones just
                // refresh the text.
                boolean isFinished = intent.getBooleanExtra("isFinished", false);

                if (isFinished) {

                    // The receiver removes itself, and stopping the player moves it to IDLE, where
                    // the listener calls releasePlayer and the screen finishes.
                    unregisterReceiver(this);
                    player.stop();

                }
            } else {
                Log.i(TAG, "intent extra is null");
            }


        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Playback stops whenever this screen leaves the foreground, even though the player lives
        // in the service.
        if (player != null) {
            player.setPlayWhenReady(false);
            player.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reruns the whole bound setup; after a pause this seeks again, restarts playback and logs
        // another Firestore document.
        setupPlayer();

    }

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Take the service and its playlist from the binder
            AudioBookPlayerService.PlayerBinder binder = (AudioBookPlayerService.PlayerBinder) service;
            // The binder hands out the service instance, which setupPlayer then uses for
            // getPlayer.
            playerService = binder.getService();
            // Replaces the empty placeholder playlist, so the size checks in setupPlayer see the
            // service's real item count.
            playlist = binder.getPlaylist();
            System.out.print("Media Source from Serive Size: "+playerService.concatenatingSource.getSize());
            // Must be set before setupPlayer is called, or that call would only read the chapter
            // id.
            serviceBound = true;
            setupPlayer();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; the player field still refers to the service's player.
            serviceBound = false;
        }
    };

    /**
     * Empty placeholder until onServiceConnected replaces it with the playlist from the binder.
     */
    ConcatenatingMediaSource playlist = new ConcatenatingMediaSource();

}
