/*
 * Handles Firebase Cloud Messaging callbacks. Incoming messages that carry a notification part are
 * shown as a system notification that opens SplashScreenActivity. Each new messaging token is sent
 * to the backend, but only when a signed-in session exists. That session is read from preferences
 * in two steps: first a tag string, then the UserSession object stored under that tag. The
 * notification channel is chosen from the app name string, and the tap intent forwards the
 * message's redirect data to the splash screen.
 */
package com.bramelia.android.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.res.ResourcesCompat;

import app.resources.Colors;
import app.resources.Drawables;
import app.resources.Strings;
import app.util.PreferenceHelper;

import com.bramelia.android.SplashScreenActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;

import session.UserSession;
import api.ApiClient;
import api.ApiService;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * One Retrofit service is built when the service instance is created and is reused for every
     * token upload.
     */
    private final ApiService api = ApiClient.getClient().create(ApiService.class);

    @Nullable
    private String getSignedInToken() {
        String signedInTag = PreferenceHelper.getString(getApplicationContext(), "LOGIN_TAG_SIGNEDIN", null);
        UserSession userSession = (UserSession) PreferenceHelper.getObject(getApplicationContext(), UserSession.class, signedInTag);

        return userSession != null ? userSession.loginKey : null;
    }

    private void showNotification(@NonNull RemoteMessage remoteMessage) {
        // This default channel id is replaced below when the app name string matches one of three
        // exact names; any other name keeps the default.
        String channelId = "com.bramelia.android";

        /* customize notification channel here */
        if (getString(Strings.appName).equals("bukoo")) {
            channelId = "com.xentralmethods.bukoo";

        } else if (getString(Strings.appName).equals("PNM e-Reader")) {
            channelId = "com.bramelia.PNMreader";

        } else if (getString(Strings.appName).equals("Penang ELIB")) {
            channelId = "com.xentralmethods.penangelib";
        }

        // Using the current time, cut to an int, as the request code gives notifications posted at
        // different milliseconds their own PendingIntent, so FLAG_UPDATE_CURRENT does not
        // overwrite the redirect extras of an earlier one.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                (int) System.currentTimeMillis(),
                buildRedirectIntent(remoteMessage),
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        int notificationColor = ResourcesCompat.getColor(getResources(), Colors.notificationColor, null);
        // getNotification() is not null here because the only caller checks it first.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setContentTitle(remoteMessage.getNotification().getTitle())
                .setContentText(remoteMessage.getNotification().getBody())
                .setAutoCancel(true)
                .setSmallIcon(Drawables.notificationIcon)
                .setColor(notificationColor)
                .setSound(defaultSoundUri)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        /* since android Oreo notification channel is needed */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Re-creating an existing channel id does not add a second channel, so this can run on
            // every message; it must happen before notify posts to the channel.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "default",
                    NotificationManager.IMPORTANCE_HIGH);

            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(0, notificationBuilder.build());
    }

    @NonNull
    private Intent buildRedirectIntent(@NonNull RemoteMessage remoteMessage) {
        // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing SplashScreenActivity
        // in the task, so the redirect starts from the splash screen.
        Intent intent = new Intent(this, SplashScreenActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        String redirectType = remoteMessage.getData().get("redirect_type");
        String redirectTo = remoteMessage.getData().get("redirect_to");

        // The extras are added only as a pair: if either key is missing from the data payload, the
        // splash screen gets neither.
        if (redirectType != null && redirectTo != null) {
            intent.putExtra("redirect_type", redirectType)
                    .putExtra("redirect_to", redirectTo);
        }

        return intent;
    }

    private void uploadMessagingToken(String messagingToken, String signedInToken) {
        // A multipart form body that ties the new messaging token to the signed-in login key.
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("api_signature", "API_SIGNATURE_PLACEHOLDER")
                .addFormDataPart("login_key", signedInToken)
                .addFormDataPart("messaging_token", messagingToken)
                .build();

        Log.d("MyFirebaseMessagingServ", "Token: " + messagingToken);

        // enqueue returns at once and runs the request in the background. The callback only logs
        // or reports and never retries, so a failed upload is repeated only if onNewToken fires
        // again.
        api.sendMessagingToken(body).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(@NonNull Call<Object> call, @NonNull Response<Object> response) {
                if (response.isSuccessful()) {
                    Log.d("MyFirebaseMessagingServ", "onResponse: " + response.body());

                } else {
                    // string() reads the error body and can throw IOException, which is printed
                    // rather than passed on.
                    try {
                        if (response.errorBody() != null) {
                            Log.d("MyFirebaseMessagingServ", "onResponse: " + response.errorBody().string());
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<Object> call, @NonNull Throwable t) {
                // Only transport failures, where no HTTP response was received, land here and go
                // to Crashlytics; HTTP error statuses arrive in onResponse instead.
                FirebaseCrashlytics.getInstance().recordException(t);
            }
        });
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
        }

        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // data-only messages carry no notification to show
        if (remoteMessage.getNotification() != null) {
            showNotification(remoteMessage);
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        Log.d("MyFirebaseMessagingServ", "onNewToken: " + token);

        // A token that arrives while no one is signed in is neither uploaded nor kept here.
        String signedInToken = getSignedInToken();

        if (signedInToken != null) {
            uploadMessagingToken(token, signedInToken);
        }
    }
}
