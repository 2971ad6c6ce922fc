/*
 * Drives the audiobook player under Robolectric, from the chapter list to playback. The chapter
 * list screen downloads chapters and hands an intent to the player activity, which is paired with
 * a hand-built AudioBookPlayerService bound through the shadow application. openPlayer fills the
 * shared fields controller, service, screen and player, so every test that reads them calls it
 * first. The HostClockAudioTrack shadow makes playback advance only as the looper clock moves,
 * instead of finishing at once. Tests then check the views, playback state, speed and sleep-timer
 * effects, store documents and the notification channel, and how the services react to a sticky
 * restart, a removed task or damaged downloads.
 */
package com.bramelia.android.audio.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.firebase.firestore.FirebaseFirestore;
import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import app.resources.ViewIds;
import app.util.AppUtils;
import resources.R;
import testsupport.Store;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostClockAudioTrack.class)
public class AudioBookPlayerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openPlayer; some tests drive its lifecycle further (pause, stop, destroy) after
     * playback has started.
     */
    private ActivityController<AudioBookPlayerActivity> controller;
    /**
     * The player service, built by hand in openPlayer; the activity's bind request is routed to
     * this instance's binder, so the activity and the test share one ExoPlayer.
     */
    private ServiceController<AudioBookPlayerService> service;
    private AudioBookPlayerActivity screen;
    /**
     * Taken from the service after its start command; assertions read playback state from it
     * directly rather than through the screen.
     */
    private ExoPlayer player;

    /** Something that happens to the downloaded files before the tap. */
    private interface FileChange {
        /**
         * Declared to throw IOException so the lambdas can rewrite or delete files without
         * wrapping the exceptions.
         */
        void run() throws IOException;
    }

    /**
     * Downloads the first chapters rows, changes nothing on disk, and taps row 0.
     */
    private void openPlayer(int chapters) throws Exception {
        openPlayer(chapters, 0, () -> { });
    }

    /**
     * Downloads the first chapters from the list, runs {@code downloaded}, taps the row and opens the
     * player it starts.
     */
    private void openPlayer(int chapters, int row, FileChange downloaded) throws Exception {
        // The paths checked below (audio/104 and books/104) assume this fixture's list is for book
        // 104.
        AudioBookFixture fixture = AudioBookFixture.fetch(app);
        Intent playerIntent;
        // try-with-resources closes the list controller once the player intent is captured, so the
        // list screen does not outlive the tap.
        try (ActivityController<AudioBookChapListActivity> list =
                     Robolectric.buildActivity(AudioBookChapListActivity.class, fixture.chapterListIntent(app)).setup()) {
            RecyclerView rows = list.get().findViewById(R.id.chapter_list);
            // The adapter is set asynchronously, and a RecyclerView has no child rows until it is
            // measured and laid out, so both steps come before getChildAt.
            AudioBookFixture.waitFor(() -> rows.getAdapter() != null);
            AudioBookFixture.layOut(rows);
            for (int i = 0; i < chapters; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // taps closer than 1 s apart are dropped
                rows.getChildAt(i).findViewById(R.id.abookimage).performClick();
                // A download counts as done once the decrypted copy in the app's files dir has the
                // same length as the source in the test store; for i = 0 it compares
                // audio/104/ch1.wav with books/104/ch1.wav.
                File decrypted = new File(app.getFilesDir(), "audio/104/ch" + (i + 1) + ".wav");
                AudioBookFixture.waitFor(() -> decrypted.length() == new File(Store.dataDir(), "books/104/" + decrypted.getName()).length());
            }
            // Runs after every download has finished and before the tap, so whatever it changes on
            // disk is what the player finds when it builds its playlist.
            downloaded.run();
            // Another 2 s gap keeps the final tap from being dropped as less than 1 s after the
            // last download tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            rows.getChildAt(row).findViewById(R.id.abookimage).performClick();
            // The list screen, not the test, starts the player activity, so its recorded intent is
            // the one the player is built from.
            playerIntent = shadowOf(list.get()).getNextStartedActivity();
        }
        // The host's part: Picasso's provider (its manifest declares it; Robolectric installs
        // none), and the service that the activity starts being the one it binds.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Only created: onBind(null) supplies the binder the activity will receive when it binds.
        service = Robolectric.buildService(AudioBookPlayerService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioBookPlayerService.class),
                new ComponentName(app, AudioBookPlayerService.class), service.get().onBind(null));
        // create() makes the activity start its service; that recorded intent is then delivered to
        // the hand-built service before the activity goes on to start and resume.
        controller = Robolectric.buildActivity(AudioBookPlayerActivity.class, playerIntent).create();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        screen = controller.start().resume().visible().get();
        player = service.get().getPlayer();
        // STATE_ENDED also ends the wait, for tests whose playlist came out empty and never starts
        // playing.
        AudioBookFixture.waitFor(() -> player.isPlaying() || player.getPlaybackState() == Player.STATE_ENDED); // ended: nothing to play
    }

    @Before
    public void clearFirestore() {
        // Runs before every test; the first test reads the first audio_subscription document, so
        // that read depends on this reset.
        FirebaseFirestore.clearForTest();
    }

    @Test
    public void playsTheChapterAsTheClockRuns() throws Exception {
        openPlayer(1);

        assertEquals("Songs of the Monsoon", ((TextView) screen.findViewById(R.id.titleView)).getText().toString());
        assertEquals("Rain on the Roof", ((TextView) screen.findViewById(R.id.chapterTitle)).getText().toString());
        // Waits for 200 ms of media time, then checks that 200 ms of uptime passed as well, within
        // 100 ms; this holds only while the AudioTrack shadow paces output by the clock.
        long position = player.getCurrentPosition();
        long clock = SystemClock.uptimeMillis();
        AudioBookFixture.waitFor(() -> player.getCurrentPosition() >= position + 200);
        assertTrue(player.getCurrentPosition() >= position + 200);
        assertEquals(200, SystemClock.uptimeMillis() - clock, 100); // in step with the host's clock
        assertTrue(player.isPlaying());
        // Starting playback writes a subscription record, whose book and user ids are stored as
        // the strings 104 and 1002.
        Map<String, Object> listened = FirebaseFirestore.documentsForTest("audio_subscription").get(0);
        assertEquals("104", listened.get("book_id"));
        assertEquals("1002", listened.get("user_id"));
        // getNotificationChannel returns null when the channel was never created, so the next line
        // also fails the test in that case.
        NotificationChannel channel = app.getSystemService(NotificationManager.class).getNotificationChannel("playback_channel");
        assertEquals(NotificationManager.IMPORTANCE_LOW, channel.getImportance()); // the playback notification shows
    }

    @Test
    public void aSpeedChoiceReachesThePlayer() throws Exception {
        openPlayer(1);

        screen.findViewById(R.id.speedButton).performClick();
        // The sheet's dialog exists only after the main looper runs, hence the idle before looking
        // up its option.
        shadowOf(Looper.getMainLooper()).idle();
        screen.speedSheet.getDialog().findViewById(ViewIds.speed15).performClick();

        // The choice must reach both the running player (speed exactly 1.5) and the saved
        // preference, stored as the label 1.5x.
        assertEquals(1.5f, player.getPlaybackParameters().speed, 0f);
        assertEquals("1.5x", AudioBookPlayerActivity.getSavedSpeed(app));
    }

    @Test
    public void theSleepTimerStopsPlaybackAtTheEndOfTheChapter() throws Exception {
        // Two chapters are downloaded, so a next chapter exists that the timer has to keep from
        // playing.
        openPlayer(2);

        screen.findViewById(R.id.timerButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.timerSheet.getDialog().findViewById(ViewIds.sleepTimerTillChapter).performClick();
        // Robolectric only records started services, so the timer service is built from the last
        // recorded intent and started by hand.
        List<Intent> started = shadowOf(app).getAllStartedServices();
        ServiceController<AudioBookTimerService> timer =
                Robolectric.buildService(AudioBookTimerService.class, started.get(started.size() - 1)).create().startCommand(0, 1);
        // Time left in the current chapter; idling 200 ms past it lets the chapter end, e.g. a
        // 3000 ms chapter at position 1200 gives an idle of 2000 ms.
        long left = player.getDuration() - player.getCurrentPosition();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(left + 200)); // without the timer: chapter 2

        // STATE_IDLE, a zeroed countdown and a self-stopped timer service together show that the
        // timer ended playback rather than the playlist moving on.
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        assertEquals("00:00", ((TextView) screen.findViewById(R.id.countdownView)).getText().toString());
        assertTrue(shadowOf(timer.get()).isStoppedBySelf());
    }

    @Test
    public void withoutExtrasTheScreenClosesQuietly() {
        // as the playback notification opens it
        ActivityController<AudioBookPlayerActivity> controller = Robolectric.buildActivity(AudioBookPlayerActivity.class).setup();
        assertTrue(controller.get().isFinishing());
        // From here, unbinding a connection that was never bound throws, so destroy() passes only
        // if the finishing screen does not unbind a service it never bound.
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true); // as Android does for a connection never bound
        controller.destroy();
    }

    @Test
    public void aStickyRestartWithoutAnIntentStopsBothServices() {
        // as Android restarts them after it killed the app's process
        AudioBookPlayerService playerService = Robolectric.buildService(AudioBookPlayerService.class).create().get();
        // A null intent with onStartCommand called directly, as the system delivers a sticky
        // restart; each service must then stop itself.
        playerService.onStartCommand(null, 0, 2);
        AudioBookTimerService timer = Robolectric.buildService(AudioBookTimerService.class).create().get();
        timer.onStartCommand(null, 0, 2);

        assertTrue(shadowOf(playerService).isStoppedBySelf());
        assertTrue(shadowOf(timer).isStoppedBySelf());
    }

    @Test
    public void removingTheTaskStopsPlayback() throws Exception {
        openPlayer(1);

        service.get().onTaskRemoved(screen.getIntent()); // the user swipes the app away

        // The task removal alone must leave the shared player paused.
        assertFalse(player.isPlaying());
    }

    @Test
    public void aScreenLeftAfterResumingNoLongerFollowsThePlayer() throws Exception {
        // Two chapters, so a next item exists for the seek below.
        openPlayer(2);
        controller.pause().resume(); // another app was over it
        controller.pause().stop().destroy(); // back to the list

        // After a pause/resume cycle and then destroy, a skip to the next chapter must not update
        // the destroyed screen; its title stays at chapter 1.
        player.seekToNextMediaItem(); // the notification's next button
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Rain on the Roof", ((TextView) screen.findViewById(R.id.chapterTitle)).getText().toString());
    }

    @Test
    public void aChapterThatFailsToDecryptIsLeftOutOfThePlaylist() throws Exception {
        // Row 1 is tapped, so playback starts at chapter 2.
        openPlayer(2, 1, () -> { // chapter 1's download damaged: the list kept no decrypted copy
            File stored = new File(AppUtils.getStorageDir(app), "104/ch1.wav");
            // Cuts the stored chapter 1 to its first 100 bytes, and the next line deletes its
            // decrypted copy, so only chapter 2 stays playable.
            Files.write(stored.toPath(), Arrays.copyOf(Files.readAllBytes(stored.toPath()), 100));
            new File(app.getFilesDir(), "audio/104/ch1.wav").delete();
        });

        // One playlist entry, still playing: the bad chapter is dropped instead of stopping
        // playback.
        assertEquals(1, player.getMediaItemCount());
        assertTrue(player.isPlaying());
    }

    @Test
    public void withoutTheBooksStorageFolderThereIsNothingToPlay() throws Exception {
        openPlayer(1, 0, () -> { // external storage cleared
            File folder = new File(AppUtils.getStorageDir(app), "104");
            // Files go first because File.delete does not remove a non-empty folder; the wait in
            // openPlayer then ends on STATE_ENDED.
            for (File file : folder.listFiles()) file.delete();
            folder.delete();
        });

        assertEquals(0, player.getMediaItemCount());
    }
}
