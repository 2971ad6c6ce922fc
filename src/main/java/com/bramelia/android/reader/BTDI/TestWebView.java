/*
 * Shows media chosen by the "event" and "url" intent extras. Every start loads url into a
 * VideoView that pauses once prepared, at double speed and looping on API 23 and later. A trigger
 * then plays it: a shake, a light reading of 130 or more, or a microphone level of 90 or more
 * sampled every 500 ms. The "ebookplus", "ar" and "ms63" events show url in a WebView, and "vr"
 * plays it in an ExoPlayer PlayerView. onStop releases the recorder, player and shake detector,
 * and onStart rebuilds them. The close button and Back both run the same per-event teardown before
 * finishing.
 */
package com.bramelia.android.reader.BTDI;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import app.resources.R;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.upstream.DefaultDataSource;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.squareup.seismic.ShakeDetector;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class TestWebView extends AppCompatActivity implements
        ShakeDetector.Listener, SensorEventListener {
    VideoView videoView;
    SensorManager sensorManager;
    Sensor lightSensor;
    private final int flags = 0;
    ShakeDetector shakeDetector;
    /**
     * Only the first entry is used, as the suffix of the recording file name.
     */
    private final String[] fileExtensions = {".mp4", ".3gp"};
    /**
     * Non-null only while recording; each stop path cancels the timer, releases the recorder and
     * nulls this field, which AmplitudeSampler compares against.
     */
    MediaRecorder recorder;
    Timer timer;
    PlaybackParams playbackParams;
    ImageView closeButton;

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Unregisters this listener from every sensor it was registered for, not just the light
     * sensor.
     */
    private void stopLightSensor() {
        sensorManager.unregisterListener(this);
    }

    /**
     * Pauses the view, releases the player and drops the view reference, in that order, since the
     * view is used before it is cleared.
     */
    private void releasePlayerView() {
        playerView.onPause();
        player.release();
        playerView = null;

    }

    private void stopVideo() {
        videoView.stopPlayback();
    }

    /**
     * Runs the same per-event teardown as handleExit, after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(videoView.isPlaying()){
            stopVideo();
            finish();
        }
        if (event.equals("ms63"))finish();
        if (event.equals("shake")) {
            shakeDetector.stop();
            finish();
        }
        if(event.equals("light")){
            stopLightSensor();
            finish();
        }
        if(event.equals("wind")){

            // The recorder check skips the stop steps when onStop has already released the
            // recorder and set it to null.
            if (recorder != null){
                timer.cancel();
                recorder.stop();
                recorder.reset();
                recorder.release();
                recorder = null;
                Toast.makeText(this, "stopped", Toast.LENGTH_SHORT).show();
            }
        }
        if (event.equals("vr")) {
            releasePlayerView();
            finish();
        }
        finish();
    }

    /**
     * Empty defaults hold when there is no intent; onCreate sets both from the extras.
     */
    String url = "";
    String event = "";

    WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_web_view);

        // Runtime permission requests exist only from API 23; on older versions the manifest
        // grants them at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestRecordPermissions();
        }
        if (getIntent() != null) {
            url = getIntent().getStringExtra("url");
            event = getIntent().getStringExtra("event");
            Log.v("TestWebView","url: "+url);
        }

        videoView = findViewById(R.id.videoView);
        webView = findViewById(R.id.webView);
        playerView = findViewById(R.id.playerView);

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        closeButton = findViewById(R.id.closeButton);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleExit();
            }
        });

        // The controller is attached but hidden and set to GONE, so the video shows without
        // on-screen controls.
        MediaController mediaController = new MediaController(this);

        mediaController.setMediaPlayer(videoView);
        mediaController.hide();
        mediaController.setVisibility(View.GONE);

        // Set MediaController to VideoView
        videoView.setMediaController(mediaController);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Light readings stop while paused; onResume registers the listener again.
        sensorManager.unregisterListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStart records and plays again when the activity comes back.
        if (recorder != null) {
            timer.cancel();
            recorder.stop();
            recorder.reset();
            recorder.release();
            recorder = null;
        }
        // onStart builds a new player for the "vr" event, so releasing here does not leave the
        // next start without one.
        if (player != null) player.release();
        if (shakeDetector != null) shakeDetector.stop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the one requestRecordPermissions uses for the microphone and storage pair.
        if (requestCode == 1) {

            // Exits the whole task unless both results came back granted.
            if (grantResults.length != 2
                    || grantResults[0] != PackageManager.PERMISSION_GRANTED
                    || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "You must give permissions to use this app. App is exiting.", Toast.LENGTH_SHORT).show();
                finishAffinity();
            }

        }
    }

    ExoPlayer player;

    private void resumePlayerView() {
        playerView.onResume();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume resumes the player view on every resume, whatever the event.
        resumePlayerView();
        // onStart runs before onResume, so in light mode startLightSensor has already looked up
        // lightSensor by this point; in other modes it stays null.
        sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // For a light sensor values[0] is illuminance in lux: a reading of 150 starts the video
        // and 100 does not.
        final float sensorVal = sensorEvent.values[0];
        if (sensorEvent.sensor.getType() == Sensor.TYPE_LIGHT)
            if (sensorVal >= 130) {
                videoView.start();
            }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Every mode loads url into the VideoView first, including modes that then hide it for the
        // web or ExoPlayer view.
        playVideoFile(url);

        if(event.equals("ebookplus")){
            openWebPage(url);
        }
        if (event.equals("shake")) {
            startShakeDetection();
        }
        if (event.equals("light")) {
            startLightSensor();
        }

        if(event.equals("ar")){
            openWebPage(url);
        }
        if(event.equals("wind")){
            startRecording();
        }
        if (event.equals("vr")) {
            playExoUrl(url);
        }
        if (event.equals("ms63")) {
            openWebPage(url);
        }
    }

    /**
     * Looks up the light sensor and shows a prompt, or a "No Sensor" toast if the device has none;
     * onResume does the registration.
     */
    private void startLightSensor() {
        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        Toast toast;
        if (lightSensor == null) {
            toast = Toast.makeText(getApplicationContext(), "No Sensor", Toast.LENGTH_SHORT);
        } else {
            toast = Toast.makeText(this, "Letakkan cahaya", Toast.LENGTH_LONG);
        }
        toast.show();
    }

    private void startShakeDetection() {
        // The detector calls hearShake when it detects a shake, and the exit paths and onStop stop
        // it.
        shakeDetector = new ShakeDetector(this);
        shakeDetector.start(sensorManager);
        Toast.makeText(this, "Goncangkan peranti", Toast.LENGTH_LONG).show();
    }

    private void playVideoFile(String path) {
        playVideo(path);
    }

    /**
     * Check if RECORD_AUDIO & WRITE_EXTERNAL_STORAGE permissions are granted, otherwise request them
     *
     */

    public void requestRecordPermissions() {
        // A request goes out if either permission is missing, and it always asks for both together
        // under request code 1.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                ||
                androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        }
    }

    /**
     * Handler for the close button: stops playback or the event's sensor, recorder or player, then
     * finishes.
     */
    private void handleExit() {
        if(videoView.isPlaying()){
            stopVideo();
            finish();
        }
        if (event.equals("ms63"))finish();
        if (event.equals("shake")) {
            shakeDetector.stop();
            finish();
        }
        if(event.equals("light")){
            stopLightSensor();
            finish();
        }
        if(event.equals("wind")){

            if (recorder != null){
                timer.cancel();
                recorder.stop();
                recorder.reset();
                recorder.release();
                recorder = null;
                Toast.makeText(this, "stopped", Toast.LENGTH_SHORT).show();
            }
        }
        if (event.equals("vr")) {
            releasePlayerView();
            finish();
        }
        finish();
    }

    /**
     * Start Recording
     */
    private void startRecording() {
        // MediaRecorder needs this order: source, then output format, then encoder, then output
        // file, before prepare and start.
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        timer = new Timer();
        // Sampling starts at once and repeats every 500 ms on the timer's own thread.
        timer.scheduleAtFixedRate(new AmplitudeSampler(recorder),0,500);

        recorder.setOutputFile(createRecordingPath());

        try {
            recorder.prepare();
            recorder.start();
            Toast.makeText(this, "Tiup sekarang", Toast.LENGTH_LONG).show();
        } catch (IllegalStateException e) {
            e.printStackTrace();


        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Create Recording Path
     *
     * @return String - the file path (output file) to be used by the recorder
     */

    private String createRecordingPath() {
        // Get the formatted output folder path
        String outputFolderPath = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "FILE_NAME";
        // Make sure the output folder exists, otherwise create it before returning the output folder path
        File outputFolder = new File(outputFolderPath, "AudioRecorder");
        // if the output folder does not exist
        if (!outputFolder.exists()) {
            // create the selected folder
            outputFolder.mkdirs();
        }
        // The name is the current time in milliseconds plus the first extension, inside the
        // AudioRecorder folder created above.
        return outputFolder.getAbsolutePath() + "/" + System.currentTimeMillis() + fileExtensions[0];
    }

    /**
     * Samples the microphone level on the timer thread and passes the check to the UI thread,
     * where the stop paths also release the recorder.
     */
    private class AmplitudeSampler extends TimerTask {

        private final MediaRecorder recorder;

        public AmplitudeSampler(MediaRecorder recorder) {
            this.recorder = recorder;
        }

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A sample posted before the recorder was released reads nothing.
                    if (recorder != TestWebView.this.recorder) return;

                    // getMaxAmplitude gives the peak since the previous call, and 20·log10 turns
                    // it into a decibel-like figure. A peak of 32000 gives about 90, so only
                    // near-maximum input reaches the threshold, while a peak of 0 gives negative
                    // infinity and casts to Integer.MIN_VALUE.
                    int amplitude = (int) (20 *
                            Math.log10(Math.abs(recorder.getMaxAmplitude())));
                    if (amplitude >= 90) {
                        Log.v("Noise", String.valueOf(amplitude));
                        videoView.start();
                    }
                }
            });
        }
    }

    PlayerView playerView;

    private void playExoUrl(String data) {
        Sensor gyroscopeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        // A missing gyroscope only produces a warning; playback still goes ahead.
        if (gyroscopeSensor == null) {
            Toast.makeText(this, "No Gyro Sensor", Toast.LENGTH_SHORT).show();
        }

        playerView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);

        player = new ExoPlayer.Builder(this).build();

        DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(this);

        Uri uri = Uri.parse(data);

        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));

        player.setMediaSource(mediaSource);
        // Playback begins by itself once prepare has buffered enough media.
        player.setPlayWhenReady(true);
        player.prepare();

        playerView.setPlayer(player);
        playerView.hideController();
        // FILL stretches the video to the view's bounds without keeping its aspect ratio.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);


        playerView.onResume();
    }

    /**
     * Hides the video view and loads the page with JavaScript, pop-up windows, zoom gestures and
     * file access on. File URLs may not reach other origins, and page media may play without a
     * tap.
     */
    private void openWebPage(String data) {
        videoView.setVisibility(View.GONE);

        webView.setVisibility(View.VISIBLE);
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webView.loadUrl(data);
    }

    /**
     * Only sets the source; the prepared callback pauses the video, and a trigger starts it later.
     */
    private void playVideo(String data) {
        webView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoURI(Uri.parse(data));

        videoView.setOnPreparedListener(mp -> onVideoPrepared(mp));
    }

    private void onVideoPrepared(MediaPlayer mp) {
        // PlaybackParams needs API 23, so on older versions the video plays at normal speed and
        // does not loop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            playbackParams = new PlaybackParams();
            playbackParams.setSpeed(2);
            mp.setPlaybackParams(playbackParams);
            mp.setLooping(true);
            mp.setScreenOnWhilePlaying(true);
        }
        videoView.pause();
    }

    /**
     * The shake listener's callback starts the paused video.
     */
    @Override
    public void hearShake() {
        videoView.start();
    }
}
