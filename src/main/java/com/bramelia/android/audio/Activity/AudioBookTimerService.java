/*
 * Runs one sleep countdown whose length in milliseconds comes in the start intent. It broadcasts
 * the time left about once a second on a fixed action, then broadcasts a finished flag and stops
 * itself. A value of -1 cancels the running countdown instead, and destroying the service cancels
 * it too.
 */
package com.bramelia.android.audio.Activity;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;

public class AudioBookTimerService extends Service {

    /**
     * One intent is reused for every broadcast, so extras set earlier stay on it: after the end, a
     * receiver sees both the last countdown value and the isFinished flag.
     */
    Intent broadcastIntent = new Intent("com.bramelia.android.audio.countdown_br");
    CountDownTimer countDownTimer = null;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        Log.i("AudioBookTimerService", "Timer cancelled");
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // A sticky restart brings no intent, so no time to count down.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }

        // Milliseconds to count down; an absent extra reads as 0.
        int time = intent.getIntExtra("Time",0);
        // -1 only cancels the timer held in countDownTimer; the service itself keeps running.
        if (time == -1) {
            Log.i("AudioBookTimerService", "time is -1");

            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        } else {
            Log.i("AudioBookTimerService", "Starting timer...");

            // The second argument is the tick interval: for 60000, onTick fires about every 1000
            // ms with 59000, 58000 and so on, logged as 59, 58 seconds.
            countDownTimer = new CountDownTimer(time, 1000) {

                public void onTick(long millisUntilFinished) {
                    Log.i("AudioBookTimerService", "Countdown seconds remaining: " + millisUntilFinished / 1000);
                    broadcastIntent.putExtra("countdown", millisUntilFinished);
                    sendBroadcast(broadcastIntent);
                }

                public void onFinish() {
                    broadcastIntent.putExtra("isFinished", true);
                    sendBroadcast(broadcastIntent);
                    // stopSelf leads to onDestroy, whose cancel on the already finished timer has
                    // no effect.
                    stopSelf();
                    Log.i("AudioBookTimerService", "Timer finished");
                }
            };

            countDownTimer.start();
        }


        return START_STICKY;
    }
}
