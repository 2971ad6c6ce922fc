/*
 * Runs TestWebView under each kind of "event" extra (light, shake, wind, vr and ar) with a media
 * address in the "url" extra. Sensors are added to the shadow sensor manager before launch, and a
 * shadow can make the microphone loud. Lifecycle tests drive the ActivityController through pause,
 * stop, restart and resume to check that detectors, recorders and players are released and
 * replaced. Playback is observed through the VideoView's shadow state or through the player of the
 * ExoPlayer PlayerView.
 */
package com.bramelia.android.reader.BTDI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.VideoView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.ui.PlayerView;
import com.squareup.seismic.ShakeDetector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import app.resources.R;

/** The media links PageFragment opens here (extras "url" and "event"). */
@RunWith(RobolectricTestRunner.class)
public class TestWebViewTest {
    /**
     * Base of the media URLs. Each test appends a path, and the light, vr and ar tests check that
     * the activity uses the full URL unchanged.
     */
    private static final String MEDIA = "https://media.example/stu_media/";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Sensors are added to this manager's shadow, and sensor events are sent through it.
     */
    private final SensorManager sensorManager = context.getSystemService(SensorManager.class);

    /** A microphone that hears a full-scale peak. */
    @Implements(MediaRecorder.class)
    public static class LoudMicrophone extends ShadowMediaRecorder {
        @Implementation
        protected int getMaxAmplitude() {
            // Every poll reports the largest 16-bit amplitude, so the sample meets any loudness
            // level within the recorder's range.
            return 32767;
        }
    }

    @Before
    public void grant() {
        // Runs before every test so the activity's permission checks pass.
        // refusedMicrophoneClosesThePage then takes the audio grant back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private TestWebView open(String event, String url) {
        return start(event, url).get();
    }

    /**
     * Returns the controller after setup has created, started and resumed the activity, for tests
     * that drive later lifecycle steps. open only takes the activity from it.
     */
    private ActivityController<TestWebView> start(String event, String url) {
        Intent intent = new Intent(context, TestWebView.class).putExtra("url", url).putExtra("event", event);
        return Robolectric.buildActivity(TestWebView.class, intent).setup();
    }

    private static ShadowVideoView video(TestWebView activity) {
        return shadowOf((VideoView) activity.findViewById(R.id.videoView));
    }

    /**
     * Each test adds its sensor before opening the activity, so the sensor is already present when
     * the activity sets up its listeners.
     */
    private Sensor addSensor(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensorManager).addSensor(sensor);
        return sensor;
    }

    @Test
    public void lightOf130LuxStartsTheVideo() {
        Sensor light = addSensor(Sensor.TYPE_LIGHT);
        TestWebView activity = open("light", MEDIA + "book/ms23-solar.mp4");
        assertEquals(MEDIA + "book/ms23-solar.mp4", video(activity).getVideoURIString());
        ShadowSensorManager sensors = shadowOf(sensorManager);
        // A reading of 129 lux leaves the video unstarted and 130 starts it, so the threshold lies
        // above 129 and 130 is included.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[]{129}).build());
        assertNotEquals(ShadowVideoView.START, video(activity).getCurrentVideoState());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[]{130}).build());
        assertEquals(ShadowVideoView.START, video(activity).getCurrentVideoState());
    }

    @Test
    public void shakeStartsTheVideo() {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER);
        TestWebView activity = open("shake", MEDIA + "book/ms23-wave.mp4");
        // Four readings of 20 m/s² on every axis, about 34.6 m/s² in magnitude, carry nanosecond
        // timestamps of 0, 100, 200 and 300 ms. This gives ShakeDetector a run of strong readings
        // over 300 ms.
        for (int i = 0; i < 4; i++) {
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{20, 20, 20})
                    .setTimestamp(i * 100_000_000L).build(), accelerometer);
        }
        assertEquals(ShadowVideoView.START, video(activity).getCurrentVideoState());
    }

    @Test
    public void shakeIsHeardByOneDetectorWhenTheScreenComesBack() {
        addSensor(Sensor.TYPE_ACCELEROMETER);
        ActivityController<TestWebView> controller = start("shake", MEDIA + "book/ms23-wave.mp4");
        ShakeDetector first = controller.get().shakeDetector;
        // Pause, stop, restart and resume must unregister the first detector and register the new
        // one the activity holds, so the manager holds only the new one.
        controller.pause().stop().restart().resume();
        assertFalse(shadowOf(sensorManager).hasListener(first));
        assertTrue(shadowOf(sensorManager).hasListener(controller.get().shakeDetector));
    }

    @Test
    @Config(shadows = LoudMicrophone.class)
    public void blowingIntoTheMicrophoneStartsTheVideo() throws Exception {
        TestWebView activity = open("wind", MEDIA + "book/ms23-wind.mp4");
        // The recorder is sampled every 500 ms on a timer thread that posts to the main thread.
        for (int i = 0; i < 100 && video(activity).getCurrentVideoState() != ShadowVideoView.START; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(ShadowVideoView.START, video(activity).getCurrentVideoState());
        activity.findViewById(R.id.closeButton).performClick();
        assertEquals("stopped", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // Sleeping 600 ms, past one 500 ms period, would let a timer that is still running post
        // another sample. An idle main looper afterwards shows the close button stopped it.
        Thread.sleep(600);
        assertTrue("the microphone is still sampled", shadowOf(Looper.getMainLooper()).isIdle());
    }

    @Test
    public void windRecordsAfreshWhenTheScreenComesBack() {
        ActivityController<TestWebView> controller = start("wind", MEDIA + "book/ms23-wind.mp4");
        // The first recorder must be released when the screen goes away, and a fresh one must be
        // recording after resume. Destroy then releases the second.
        MediaRecorder first = controller.get().recorder;
        controller.pause().stop().restart().resume();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(first).getState());
        MediaRecorder second = controller.get().recorder;
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(second).getState());
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(second).getState());
    }

    @Test
    public void vrPlaysTheUrlInThePlayerView() {
        TestWebView activity = open("vr", MEDIA + "demo/vr.mp4");
        Player player = ((PlayerView) activity.findViewById(R.id.playerView)).getPlayer();
        // The player's current item must carry the exact URL, be set to play when ready, and have
        // left the idle state, which shows it was prepared.
        assertEquals(Uri.parse(MEDIA + "demo/vr.mp4"), player.getCurrentMediaItem().localConfiguration.uri);
        assertTrue(player.getPlayWhenReady());
        assertNotEquals(Player.STATE_IDLE, player.getPlaybackState());
        activity.findViewById(R.id.closeButton).performClick();
    }

    @Test
    public void vrReleasesItsPlayerWhenTheScreenIsLeft() {
        ActivityController<TestWebView> controller = start("vr", MEDIA + "demo/vr.mp4");
        // A one-element array lets the anonymous listener record the callback, because a captured
        // local variable must be effectively final.
        boolean[] released = {false};
        controller.get().player.addAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onPlayerReleased(EventTime eventTime) {
                released[0] = true;
            }
        });
        controller.pause().stop().restart().resume();
        // Idling lets any callback posted to the main looper run before the flag is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(released[0]);
        controller.get().findViewById(R.id.closeButton).performClick();
        controller.pause().stop().destroy(); // the closed player is let go once more
    }

    @Test
    public void arOpensThePage() {
        TestWebView activity = open("ar", MEDIA + "demo/ar_android.iframe/index.html");
        assertEquals(MEDIA + "demo/ar_android.iframe/index.html",
                shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void refusedMicrophoneClosesThePage() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        TestWebView activity = open("ar", MEDIA + "demo/ar_android.iframe/index.html");
        // The permission request the activity made while opening is answered twice, each time with
        // its own request code and permission list.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int granted = PackageManager.PERMISSION_GRANTED;
        // Two grants keep the page open. A denial in the first position, with the second still
        // granted, finishes it.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{granted, granted});
        assertFalse(activity.isFinishing());
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, granted});
        assertTrue(activity.isFinishing());
    }
}
