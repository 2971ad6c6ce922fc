/*
 * Runs the messaging service under Robolectric against the shared store replacement, with alice
 * signed in as the current user before each test. The first test follows a received message with a
 * redirect along the path a user would take: from the posted notification's tap intent, through
 * SplashScreenActivity, to the home activity and BooklistActivity. The second test checks that a
 * new messaging token reaches the store under the signed-in user's id.
 */
package com.bramelia.android.service;

import static app.login.LoginTestSupport.sessionIn;
import static app.login.LoginTestSupport.storeSession;
import static app.login.LoginTestSupport.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bramelia.android.BaseApplication;
import com.bramelia.android.SplashScreenActivity;
import com.bramelia.android.booklist.Activties.BooklistActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.booklist.tabs.StoreFragment;
import app.resources.ViewIds;
import app.util.PreferenceHelper;
import session.UserSession;
import testsupport.Store;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private Application app;
    private UserSession session;

    @Before
    public void setUp() throws Exception {
        // Starts the shared store replacement. Once it runs in this JVM, later calls return at
        // once, so each test reuses the same server and its state.
        Store.ensureStarted();
        app = RuntimeEnvironment.getApplication();
        session = storeSession(app, "alice", "lantern42");
        UserSession.setCurrentUser(app, session.userId);
        // Stores the "guideClicked" preference as true for this user's id before any activity is
        // built.
        PreferenceHelper.putBoolean(app, true, "guideClicked", session.userId);
    }

    @Test
    public void messageWithRedirectOpensLauncherAndHomeShowsTheStorePageItNames() {
        Bundle data = new Bundle();
        // The "gcm.n." keys are the ones RemoteMessage reads as the notification's title and body.
        // The redirect keys stay plain data entries.
        data.putString("gcm.n.title", "New book");
        data.putString("gcm.n.body", "Read it now");
        data.putString("redirect_type", "book");
        data.putString("redirect_to", "101");
        // setupService creates the service and runs its onCreate. The message is then handed
        // straight to onMessageReceived, with no Firebase delivery in between.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // get(0) expects the service to have posted a notification. If it posted none, the empty
        // list throws IndexOutOfBoundsException here.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The saved intent is the one wrapped in the notification's PendingIntent, that is, what
        // tapping the notification would start.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivity.class.getName(), tap.getComponent().getClassName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, tap).setup().get();

        // The splash is expected to start the home activity, passing on both redirect extras and
        // attaching the stored session.
        Intent home = shadowOf(splash).getNextStartedActivity();
        assertEquals(((BaseApplication) app).homeActivity.getName(), home.getComponent().getClassName());
        assertEquals("book", home.getStringExtra("redirect_type"));
        assertEquals("101", home.getStringExtra("redirect_to"));
        assertEquals(session.loginKey, sessionIn(home).loginKey);
        // Building the home activity from that intent checks that the "book" redirect ends on the
        // store page rather than on another tab.
        BooklistActivity booklist = Robolectric.buildActivity(BooklistActivity.class, home).setup().get();
        assertTrue(booklist.getSupportFragmentManager().findFragmentById(ViewIds.fragmentContainer) instanceof StoreFragment);
    }

    @Test
    public void newTokenReachesTheStoreForTheSignedInUser() {
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-42");

        // The condition is given to until rather than asserted once, because the token may reach
        // the store after onNewToken returns.
        until(() -> "token-42".equals(Store.messagingToken(session.userId)));
    }
}
